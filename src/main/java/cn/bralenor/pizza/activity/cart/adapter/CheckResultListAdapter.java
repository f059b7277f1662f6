/*
 * Backs a list of an order check result, showing combos, pizzas, products and then coupon rows as
 * swipe-to-delete cart rows. getCount sizes the row space and resets the per-row open flags.
 * getItem and deleteCouponFood map a flat position onto that same order. getView binds each row
 * and wires its delete, count and coupon buttons. Deletions go through CartKeeper and tell the
 * dialog's fragment via onContentChanged; count taps open the owning ChangeCountDialog, and the
 * coupon button starts CartCouponsActivity for a result with request code 1008.
 */
package cn.bralenor.pizza.activity.cart.adapter;

import android.common.Guid;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bralenor.pizza.R;
import cn.bralenor.pizza.activity.cart.CartCouponsActivity;
import cn.bralenor.pizza.activity.cart.ChangeCountDialog;
import cn.bralenor.pizza.entity.CartItem;
import cn.bralenor.pizza.entity.CheckOrderResult;
import cn.bralenor.pizza.entity.Coupon;
import cn.bralenor.pizza.entity.CouponGroup;
import cn.bralenor.pizza.entity.Food;
import cn.bralenor.pizza.entity.OrderCouponItemSelection;
import cn.bralenor.pizza.entity.Pizza;
import cn.bralenor.pizza.utils.CartKeeper;
import cn.bralenor.pizza.utils.DensityUtils;
import cn.bralenor.pizza.view.HorizontalScrollToDeleteView;

import java.util.ArrayList;

public class CheckResultListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private CheckOrderResult result;
	/**
	 * One flag per row, indexed by list position; getCount rebuilds it all false, so any row
	 * marked open is forgotten on every refresh.
	 */
	private boolean[] isOpen;
	/**
	 * Every row's content view is given exactly this width in getView.
	 */
	private int screenWidth;
	private ChangeCountDialog dialog;

	public CheckResultListAdapter(ChangeCountDialog dialog) {
		inflater = LayoutInflater.from(dialog.getContext());
		screenWidth = DensityUtils.getScreenWidth(dialog.getContext());
		this.dialog = dialog;
		// Gives getCount a result object to read before setData is first called.
		this.result = new CheckOrderResult();
	}

	/**
	 * The new result's combos, pizzas, products and coupons lists must be non-null, since getCount
	 * and getItem iterate all four.
	 */
	public void setData(CheckOrderResult result) {
		this.result = result;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Rows are laid out as combos, pizzas, products, then coupons. A coupon of type 1 or 2 is
		// one row; any other coupon adds one row per group with a cartPizza or a cartProduct, as
		// getItem yields them.
		int count = result.combos.size() + result.pizzas.size() + result.products.size();
		for (Coupon coupon : result.coupons) {
			if (coupon.type == 1 || coupon.type == 2) {
				count++;
			} else {
				for (CouponGroup item : coupon.groupItems) {
					if (item.cartPizza != null || item.cartProduct != null) {
						count++;
					}
				}
			}
		}
		// getView indexes this array by position, so it relies on getCount having run for the
		// current data first.
		isOpen = new boolean[count];
		return count;
	}

	@Override
	public CartItem getItem(int position) {

		// Example with 2 combos, 1 pizza and 3 products: positions 0 to 1 are combos, 2 is the
		// pizza, 3 to 5 are products and 6 is the first coupon row.
		if (position < result.combos.size()) {
			return result.combos.get(position);
		}

		position -= result.combos.size();
		if (position < result.pizzas.size()) {
			return result.pizzas.get(position);
		}

		position -= result.pizzas.size();
		if (position < result.products.size()) {
			return result.products.get(position);
		}

		position -= result.products.size();
		for (Coupon coupon : result.coupons) {
			if (coupon.type == 1 || coupon.type == 2) {
				if (position == 0) {
					((CartItem) coupon).name = coupon.name;
					((CartItem) coupon).keyId = coupon.keyId;
					((CartItem) coupon).listAmount = coupon.listAmount;
					((CartItem) coupon).salesAmount = coupon.salesAmount;
					// A type 1 or 2 coupon is itself the row item, always shown with a count of 1.
					coupon.count = 1;
					return coupon;
				}
				// After stepping past the coupon's own row, the walk still goes on into that
				// coupon's group items.
				position--;
			}

			for (CouponGroup item : coupon.groupItems) {
				if (item.cartPizza != null) {
					if (position == 0) {
						Pizza pizza = item.cartPizza;
						// The returned pizza takes the coupon's keyId, changing the result object;
						// the delete handler later matches this keyId against the cart's coupons.
						pizza.keyId = coupon.keyId;
						return pizza;
					}
					position--;
				} else if (item.cartProduct != null) {
					if (position == 0) {
						Food food = item.cartProduct;
						food.keyId = coupon.keyId;
						return food;
					}
					position--;
				}
			}
		}
		// Reached only when the position lies past every row.
		return null;
	}

	/**
	 * True for every row after the plain combo, pizza and product rows.
	 */
	private boolean isCoupon(int position) {
		return position >= result.combos.size() + result.pizzas.size()
				+ result.products.size();
	}

	/**
	 * Only the first coupon row shows the section title.
	 */
	private boolean needTitle(int position) {
		return position == result.combos.size() + result.pizzas.size()
				+ result.products.size();
	}

	private void deleteCouponFood(int position) {
		// 减去非优惠券物品
		position = position
				- (result.combos.size() + result.pizzas.size() + result.products.size());

		// Walks the coupons in the same order as getItem so the position lands on the same row.
		for (Coupon coupon : result.coupons) {
			if (coupon.type == 1 || coupon.type == 2) {
				if (position == 0) {
					String code = coupon.code;
					// The coupon is removed by keyId, then the loop below also removes any cart
					// coupon sharing its non-empty code.
					if (CartKeeper.deleteCouponItem(coupon.keyId))
						dialog.getFragment().onContentChanged();
					notifyDataSetChanged();

					for (Coupon cou : CartKeeper.getCart().coupons) {
						if (!TextUtils.isEmpty(code)
								&& code.equals(cou.code)) {
							CartKeeper.getCart().coupons.remove(cou);
							dialog.getFragment().onContentChanged();
							// Stopping right after the removal keeps the for-each from going on
							// over a list it just changed.
							break;
						}
					}
					return;
				}
				position--;
			}

			for (CouponGroup item : coupon.groupItems) {
				if (item.cartPizza != null || item.cartProduct != null) {
					if (position == 0) {
						if (item.cartPizza != null) {
							if (CartKeeper.deleteItem(item.cartPizza.keyId))
								dialog.getFragment().onContentChanged();
							if (CartKeeper.deleteCouponItem(coupon.keyId))
								dialog.getFragment().onContentChanged();
							// Clearing both fields also makes the product check below skip, so a
							// pizza group is deleted only once.
							item.cartProduct = null;
							item.cartPizza = null;
						}
						if (item.cartProduct != null) {
							if (CartKeeper.deleteItem(item.cartProduct.keyId))
								dialog.getFragment().onContentChanged();
							if (CartKeeper.deleteCouponItem(coupon.keyId))
								dialog.getFragment().onContentChanged();
							item.cartProduct = null;
						}

						notifyDataSetChanged();
						return;
					}
					position--;
				}

			}
		}
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as its id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_item_cart, null);
			holder.titleText = (TextView) convertView.findViewById(R.id.titleText);
			holder.deleteBtn = (TextView) convertView.findViewById(R.id.deleteBtn);
			holder.itemContent = (LinearLayout) convertView.findViewById(R.id.itemContent);
			holder.scroll = (HorizontalScrollToDeleteView) convertView
					.findViewById(R.id.scrollView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Recycled views may still be scrolled open from another row, so rows not flagged open are
		// scrolled back.
		if (!isOpen[position]) {
			holder.scroll.scrollTo(0, 0);
		}
		// Listeners are set again on every bind so they capture this row's position.
		holder.scroll.setClickedListener(new HorizontalScrollToDeleteView.OnClicked() {

			@Override
			public void onClicked(HorizontalScrollToDeleteView scroll) {
				if (scroll.isOpen()) {
					isOpen[position] = false;
					holder.scroll.scrollTo(0, 0);
				}
			}
		});
		holder.deleteBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Coupon rows are removed through deleteCouponFood; plain rows are removed from
				// the cart directly.
				if (isCoupon(position)) {
					CartItem item = getItem(position);
					if (item instanceof Pizza) { // 判断删除项目是否为免费赠送菜品
						if (((Pizza) item).isFree == false) {
							// This is the coupon's keyId that getItem put on the pizza; the delete
							// goes ahead only if the cart still holds a coupon with that keyId.
							String keyId = getItem(position).keyId.toString();
							for (Coupon coupon : CartKeeper.getCart().coupons) {
								if (!TextUtils.isEmpty(keyId)
										&& keyId.equals(coupon.keyId.toString())) {
									deleteCouponFood(position);
									break;
								}
							}
						} else { // 免费赠品不可删除，收起删除按钮
							holder.scroll.scrollTo(0, 0);
						}
					} else {
						deleteCouponFood(position);
					}

				} else {
					CartItem item = getItem(position);
					// The fragment is told of the change whatever deleteItem returns.
					CartKeeper.deleteItem(item);
					dialog.getFragment().onContentChanged();
				}
			}
		});
		holder.titleText.setVisibility(needTitle(position) ? View.VISIBLE : View.GONE);
		holder.itemContent.setLayoutParams(new LinearLayout.LayoutParams(screenWidth,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		printContent(holder.itemContent, position);
		return convertView;
	}

	private void printContent(LinearLayout itemContent, final int position) {
		CartItem item = getItem(position);
		TextView nameText = (TextView) itemContent.findViewById(R.id.nameText);
		nameText.setText(item.name);
		final View couponBtn = itemContent.findViewById(R.id.couponBtn);
		TextView couponText = (TextView) itemContent.findViewById(R.id.couponText);

		final Food food;
		if (item instanceof Food) {
			food = (Food) item;
		} else {
			food = null;
		}
		// The coupon button shows only for Food items that have at least one coupon selection.
		if (food != null && food.orderCouponItemSelections != null
				&& !food.orderCouponItemSelections.isEmpty()) {
			couponBtn.setVisibility(View.VISIBLE);
			// The click handler reads the food back from the view tag, not from this bind's
			// variable.
			couponBtn.setTag(food);
			couponBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Fragment fragment = dialog.getFragment();
					Food food = (Food) v.getTag();
					Intent intent = new Intent(fragment.getActivity(),
							CartCouponsActivity.class);
					intent.putExtra("food", food);
					fragment.startActivityForResult(intent, 1008);
				}
			});
			// The button turns red once any selection is marked selected, and uses the theme color
			// otherwise.
			boolean isRed = false;
			for (OrderCouponItemSelection orderCouponItemSelection : food.orderCouponItemSelections) {
				if (orderCouponItemSelection.isSelected) {
					isRed = true;
					break;
				}
			}
			couponText.setTextColor(inflater.getContext().getResources()
					.getColor(isRed ? R.color.text_red : R.color.theme));
			couponBtn.setBackgroundResource(isRed ? R.color.text_red : R.color.theme);
		} else {
			couponBtn.setVisibility(View.GONE);
		}
		TextView countText = (TextView) itemContent.findViewById(R.id.countText);

		// 判断是否是优惠券
		if (item instanceof Coupon) {
			Coupon coupon = (Coupon) item;
			// Type 1 and 2 coupons always show a count of 1.
			if (coupon.type == 2 || coupon.type == 1) {
				countText.setText(String.valueOf(1));
			} else {
				countText.setText(String.valueOf(item.count));
			}
		} else {

			countText.setText(String.valueOf(item.count));
		}

		countText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CartItem item = getItem(position);
				if (isCoupon(position)) {
					// For coupon rows the dialog opens only if an item with the same keyId is
					// found in the result.
					item = checkForShowDialog(item.keyId);
					if (item != null) {
						dialog.showDialog(item);
					}
				} else {
					dialog.showDialog(item);
				}
			}
		});

		TextView oldPriceText = (TextView) itemContent.findViewById(R.id.oldPriceText);
		// The list price is drawn struck through beside the sales price.
		oldPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		oldPriceText.getPaint().setAntiAlias(true);
		oldPriceText.setText(inflater.getContext().getString(R.string.rmb)
				+ item.listAmount);
		TextView newPriceText = (TextView) itemContent.findViewById(R.id.newPriceText);
		newPriceText.setText(inflater.getContext().getString(R.string.rmb)
				+ item.salesAmount);
		TextView finalPriceText = (TextView) itemContent.findViewById(R.id.finalPriceText);
		// Line total is sales amount times count, so 30 with count 2 shows 60 after the currency
		// sign.
		finalPriceText.setText(inflater.getContext().getString(R.string.rmb)
				+ (item.salesAmount * item.count));
	}

	/**
	 * 在检查结果中查找 keyId 相同的购物车项目
	 */
	private CartItem checkForShowDialog(Guid keyId) {
		// Lists are searched in the order pizzas, coupons, combos, products, and the first keyId
		// match wins.
		ArrayList<CartItem> cartItem = new ArrayList<CartItem>();
		cartItem.addAll(result.pizzas);
		cartItem.addAll(result.coupons);
		cartItem.addAll(result.combos);
		cartItem.addAll(result.products);
		// A null keyId or one whose text is empty returns null without searching.
		if (keyId != null && !TextUtils.isEmpty(keyId.toString())) {
			for (CartItem item : cartItem) {
				if (keyId.equals(item.keyId)) {
					return item;
				}
			}
		}
		return null;
	}

	/**
	 * Caches a row's views in the convertView tag so recycled rows skip findViewById.
	 */
	class ViewHolder {
		TextView titleText;
		TextView deleteBtn;
		LinearLayout itemContent;
		HorizontalScrollToDeleteView scroll;
	}
}
