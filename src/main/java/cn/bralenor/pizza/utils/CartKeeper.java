/*
 * Keeps one shopping cart per process, loaded lazily from SharedPreferences and written back as
 * JSON after changes. getCart parses the stored string once and caches the Cart in a static field,
 * so every method here edits that same object and then passes it to keepCart to save the whole
 * cart. The counting methods total combos, pizzas, typed products and items held inside coupon
 * groups. The delete paths call isDeleteAll before saving, and it drops the coupons once no
 * combos, pizzas or products are left. clear wipes both the cache and the stored data, so the next
 * getCart starts from an empty object.
 */
package cn.bralenor.pizza.utils;

import android.common.DateTimeUtility;
import android.common.Guid;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.bralenor.pizza.R;
import cn.bralenor.pizza.app.DominosApp;
import cn.bralenor.pizza.entity.Address;
import cn.bralenor.pizza.entity.Cart;
import cn.bralenor.pizza.entity.CartItem;
import cn.bralenor.pizza.entity.Combo;
import cn.bralenor.pizza.entity.Coupon;
import cn.bralenor.pizza.entity.CouponGroup;
import cn.bralenor.pizza.entity.Food;
import cn.bralenor.pizza.entity.Pizza;
import cn.bralenor.pizza.entity.Store;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CartKeeper {

	/**
	 * The same name is used both as the preferences file name and as the single key inside that
	 * file.
	 */
	private static String getSPName() {
		return "Cart";
	}

	/**
	 * Null until the first getCart call and again after clear; methods that take a cart usually
	 * receive this same cached instance.
	 */
	private static Cart cart;

	public static Cart getCart() {
		if (cart == null) {
			SharedPreferences sp = DominosApp.getInstance().getSharedPreferences(getSPName(), Context.MODE_PRIVATE);
			// When nothing has been saved yet, "{}" is handed to CartParser, so a first run still
			// yields a Cart.
			cart = CartParser.optSPCart(sp.getString(getSPName(), "{}"));
		}
		return cart;
	}

	public static void keepCart(Cart cart) {
		SharedPreferences sp = DominosApp.getInstance().getSharedPreferences(getSPName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(getSPName(), cart.toKeepJson());
		// commit writes synchronously on the calling thread, and its success flag is not checked.
		editor.commit();
	}

	public static void clear() {
		cart = null;
		SharedPreferences sp = DominosApp.getInstance().getSharedPreferences(getSPName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Removes every key in the "Cart" preferences file, not only the cart entry.
		editor.clear();
		editor.commit();
	}

	public static int size() {
		// Slot 5 of getCounts holds the sum of slots 0 to 4.
		return getCounts()[5];
	}
	
	public static boolean hasStoreId() {
		Cart cart = getCart();
		return !Guid.isNullOrEmpty(cart.storeId);
	}

	public static void clearStoreId() {
		Cart cart = getCart();
		cart.storeId = Guid.empty;
		keepCart(cart);
	}
	
	public static void setIsBySelf(boolean isBySelf) {
		Cart cart = getCart();
		cart.bySelf = isBySelf;
		keepCart(cart);
	}
	
	public static void setIsOrderNow(boolean isOrderNow) {
		Cart cart = getCart();
		cart.orderNow = isOrderNow;
		keepCart(cart);
	}
	
	public static void setOrderTime(Date orderTime){
		Cart cart = getCart();
		// Stored at minute precision, in the same pattern getOrderTime parses.
		cart.orderTime=DateTimeUtility.getDateTimeString(orderTime, "yyyy-MM-dd HH:mm");
		keepCart(cart);
	}
	
	public static Calendar getOrderTime(){
		Cart cart=getCart();
		Calendar calendar=Calendar.getInstance();
		// With no stored order time, the calendar keeps the current time.
		if(!TextUtils.isEmpty(cart.orderTime)){
			Date date=DateTimeUtility.covertStringToDate( cart.orderTime, "yyyy-MM-dd HH:mm");
			calendar.setTime(date);
		}
		return calendar;
	}

	public static void setStore(Store store) {
		Cart cart = getCart();
		cart.storeId = store.id;
		cart.storeName = store.name;
		cart.sku = store.sku;
		// Pickup mode: the store's address replaces any delivery address, and the delivery id and
		// recipient are cleared; storeName is kept here, while setAddress sets it to null.
		cart.addressId = Guid.empty;
		cart.address = store.address;
		cart.recipientName = null;
		cart.recipientPhone = null;
		keepCart(cart);
	}

	public static void setAddress(Address address) {
		Cart cart = getCart();
		cart.storeId = address.storeId;
		cart.storeName = null;
		cart.sku = address.sku;
		cart.addressId = address.id;
		cart.address = address.address;
		cart.recipientName = address.recipientName;
		cart.recipientPhone = address.recipientPhone;
		keepCart(cart);
	}
	
	public static void clearAddress() {
		Cart cart = getCart();
		cart.storeId = Guid.empty;
		cart.addressId = Guid.empty;
		cart.recipientName = null;
		cart.recipientPhone = null;
		keepCart(cart);
	}
	
	/**
	 * Slots: 0 combos, 1 pizzas, 2 to 4 products of productType 1 to 3, and 5 the total. Products
	 * whose type is outside 1 to 3 are skipped; for example, a product of type 2 with count 3 adds
	 * 3 to slot 3.
	 */
	public static int[] getCounts(){
		int[] counts = new int[6];
		Cart cart = getCart();
		for (CartItem item : cart.combos) {
			counts[0] += item.count;
		}
		for (CartItem item : cart.pizzas) {
			counts[1] += item.count;
		}
		for (Food item :cart.products){
			if(item.productType>0 && item.productType<4){
				counts[item.productType+1]+=item.count;
			}
		}
		for(Coupon coupon : cart.coupons) {
			// Only coupons with no code are examined. Each non-free group pizza or product adds
			// exactly one, whatever its count, to slot type+1, so type 0 goes to the pizza slot.
			if(TextUtils.isEmpty(coupon.code) 	//选赠
					&& coupon != null 
					&& coupon.groupItems != null 
					&& coupon.groupItems.size() > 0) {
				for (CouponGroup item : coupon.groupItems) {
					if(item.cartPizza != null) {
						if(item.cartPizza.productType == 0 
								&& !item.cartPizza.isFree) {
							counts[1]++;
						} else if(item.cartPizza.productType == 1 
								&& !item.cartPizza.isFree) {
							counts[2]++;
						} else if(item.cartPizza.productType == 2 
								&& !item.cartPizza.isFree) {
							counts[3]++;
						} else if(item.cartPizza.productType == 3 
								&& !item.cartPizza.isFree) {
							counts[4]++;
						}
					}
					if(item.cartProduct != null) {
						if(item.cartProduct.productType == 0 
								&& !item.cartProduct.isFree) {
							counts[1]++;
						} else if(item.cartProduct.productType == 1 
								&& !item.cartProduct.isFree) {
							counts[2]++;
						} else if(item.cartProduct.productType == 2 
								&& !item.cartProduct.isFree) {
							counts[3]++;
						} else if(item.cartProduct.productType == 3 
								&& !item.cartProduct.isFree) {
							counts[4]++;
						}
					}
				}
			}
		}
		for(int i = 0; i < 5; i++) {
			counts[5] += counts[i];
		}
		return counts;
	}
	
	/**
	 * Unlike getCounts, slot 5 here counts a coded coupon whose type is neither 1 nor 2, plus
	 * every group cartProduct regardless of type or isFree. Slot 6 is the total. Example: a combo
	 * with count 2 plus one coded coupon of type 0 gives 3.
	 */
	public static int getCartSize() {
		int[] counts = new int[7];
		Cart cart = getCart();
		for (CartItem item : cart.combos) {
			counts[0] += item.count;
		}
		for (CartItem item : cart.pizzas) {
			counts[1] += item.count;
		}
		for (Food item :cart.products){
			if(item.productType>0 && item.productType<4){
				counts[item.productType+1]+=item.count;
			}
		}
		for(Coupon coupon : cart.coupons) {
			if(!TextUtils.isEmpty(coupon.code) && (coupon.type != 1 && coupon.type != 2)) {	//优惠券
				counts[5]++;
			} else {
				// Reached for coupons with an empty code, or with a code and type 1 or 2.
				if(coupon != null && coupon.groupItems != null && coupon.groupItems.size() > 0) {
					for (CouponGroup item : coupon.groupItems) {
						if(item.cartPizza != null) {
							if(item.cartPizza.productType == 0 && !item.cartPizza.isFree) {
								counts[1]++;
							} else if(item.cartPizza.productType == 1 && !item.cartPizza.isFree) {
								counts[2]++;
							} else if(item.cartPizza.productType == 2 && !item.cartPizza.isFree) {
								counts[3]++;
							} else if(item.cartPizza.productType == 3 && !item.cartPizza.isFree) {
								counts[4]++;
							}
						}
						if(item.cartProduct != null) {
							counts[5]++;
						}
					}
				}
			}
		}
		for(int i = 0; i < 6; i++) {
			counts[6] += counts[i];
		}
		return counts[6];
	}
	
	public static void setCoupon(Coupon coupon) {
		Cart cart = getCart();
		cart.coupons.add(coupon);
		keepCart(cart);
	}
	
	public static void deleteCoupon(Coupon coupon){
		Cart cart = getCart();
		// Removal uses Coupon equality; isDeleteAll then runs before the cart is saved.
		cart.coupons.remove(coupon);
		isDeleteAll(coupon);
		keepCart(cart);
	}

	public static void addItems(List<CartItem> items) {
		Cart cart = getCart();

		for (CartItem item : items) {
			if (item instanceof Combo) {
				cart.combos.add((Combo) item);
			} else if (item instanceof Pizza) {
				cart.pizzas.add((Pizza) item);
			} else if (item instanceof Food) {
				Food food = (Food) item;
				// contains and indexOf depend on Food equality. On a match, the new count is added
				// to the stored entry and the passed object is dropped; for example, 1 stored plus
				// 2 added gives 3.
				if (cart.products.contains(food)) {
					cart.products.get(cart.products.indexOf(food)).count += food.count;
				} else
					cart.products.add(food);
			}
		}
		keepCart(cart);
	}

	public static void addCombo(Combo combo) {
		Cart cart = getCart();
		cart.combos.add(combo);
		keepCart(cart);
	}

	public static void addPizza(Pizza pizza) {
		Cart cart = getCart();
		cart.pizzas.add(pizza);
		keepCart(cart);
	}

	public static void addOtherFood(int tabId,Food food) {
		Cart cart = getCart();
		// Any other tab id leaves food.productType as the caller set it.
		switch(tabId){
		case R.id.topTab3:
			food.productType=1;
		break;
		case R.id.topTab4:
			food.productType=2;
		break;
		case R.id.topTab5:
			food.productType=3;
			break;
		}
		if (cart.products.contains(food))
			cart.products.get(cart.products.indexOf(food)).count += food.count;
		else
			cart.products.add(food);
		keepCart(cart);
	}

	public static void editItem(CartItem item) {
		Cart cart = getCart();
		// Only count is copied, onto the first entry with the same keyId; if no entry matches, the
		// cart is saved unchanged.
		if (item instanceof Combo) {
			for (Combo temp : cart.combos)
				if (item.keyId.equals(temp.keyId)) {
					temp.count = item.count;
					break;
				}
		} else if (item instanceof Pizza) {
			for (Pizza temp : cart.pizzas)
				if (item.keyId.equals(temp.keyId)) {
					temp.count = item.count;
					break;
				}
		} else if (item instanceof Food) {
			for (Food temp : cart.products)
				if (item.keyId.equals(temp.keyId)) {
					temp.count = item.count;
					break;
				}
		} 
		keepCart(cart);
	}
	
	public static void selectCoupon(Food item){
		Cart cart = getCart();
		// Any non-Pizza item is looked up among products only, so combos are never matched.
		if (item instanceof Pizza) {
			for (Pizza temp : cart.pizzas)
				if (item.keyId.equals(temp.keyId)) {
					temp.orderCouponItemSelections = item.orderCouponItemSelections;
					break;
				}
		} else
			for (Food temp : cart.products)
				if (item.keyId.equals(temp.keyId)) {
					temp.orderCouponItemSelections = item.orderCouponItemSelections;
					break;
				}
		keepCart(cart);
	}

	/**
	 * Searches the combined list from cart.getItems() and returns null when no keyId matches.
	 */
	public static CartItem convertItem(Guid keyId) {
		Cart cart = getCart();
		ArrayList<CartItem> items = cart.getItems();
		for(CartItem item : items) {
			if (keyId.equals(item.keyId)) {
				return item;
			}
		}
		return null;
	}

	public static boolean deleteItem(Guid keyId) {
		Cart cart = getCart();
		ArrayList<CartItem> items = cart.getItems();
		for(CartItem item : items) {
			if (keyId.equals(item.keyId)) {
				// Hands off to the CartItem overload, which finds the entry again in its typed
				// list and saves the cart.
				deleteItem(item);
				return true;
			}
		}
		return false;
	}

	public static boolean deleteCouponItem(Guid keyId) {
		Cart cart = getCart();
		ArrayList<Coupon> items = cart.coupons;
		for(Coupon item : items) {
			if (keyId.equals(item.keyId)) {
				deleteCoupon(item);
				return true;
			}
		}
		return false;
	}

	public static void deleteItem(CartItem item) {
		Cart cart = getCart();
		// Each branch removes the first entry with a matching keyId and breaks at once, so the
		// loop does not step on after the list has changed.
		if (item instanceof Combo) {
			for (Combo temp : cart.combos)
				if (item.keyId.equals(temp.keyId)) {
					cart.combos.remove(temp);
					isDeleteAll(item);
					break;
				}
		} else if (item instanceof Pizza) {
			for (Pizza temp : cart.pizzas)
				if (item.keyId.equals(temp.keyId)) {
					cart.pizzas.remove(temp);
					isDeleteAll(item);
					break;
				}
		} else if (item instanceof Food) {
			for (Food temp : cart.products)
				if (item.keyId.equals(temp.keyId)) {
					cart.products.remove(temp);
					isDeleteAll(item);
					break;
				}
		} else if (item instanceof Coupon) {
			for (Coupon temp : cart.coupons) {
				if (item.keyId.equals(temp.keyId)) {
					cart.coupons.remove(temp);
					isDeleteAll(item);
					break;
				}
			}
		}
		keepCart(cart);
	}
	
	/**
	 * Does not save on its own; callers call keepCart afterwards. The item argument is not read.
	 */
	public static void isDeleteAll(CartItem item) {
		Cart cart = getCart();
		// Triggers only once combos, pizzas and products are all empty.
		if(cart != null && cart.combos.size() <= 0 && cart.pizzas.size() <= 0 && cart.products.size() <= 0) {
			cart.combos.clear();
			cart.pizzas.clear();
			cart.products.clear();
			// coupons stay while one without a code is present
			for(Coupon coupon : cart.coupons) {
				if(coupon != null && TextUtils.isEmpty(coupon.code)) {
					return;
				}
			}
			cart.coupons.clear();
		}
	}
}
