/*
 * Turns a cart JSON string into a Cart object graph: optSPCart parses the root and passes each
 * array (combos, pizzas, products, coupons) to a list builder, which walks the array in order and
 * builds one entity per element. Pizzas and products carry their own coupon selections, built with
 * CheckOrderParser.optCouponGroup, which calls back into optPizza and optFood for a pizza or
 * product attached to a coupon group, so the two parsers recurse into each other over nested JSON.
 * Absent arrays become empty lists, not null, and most absent amounts fall back to 0. Every method
 * is static and no state is kept between calls.
 */
package cn.bralenor.pizza.utils;

import android.common.Guid;
import android.common.json.JsonUtility;

import cn.bralenor.pizza.entity.Cart;
import cn.bralenor.pizza.entity.Combo;
import cn.bralenor.pizza.entity.ComboItem;
import cn.bralenor.pizza.entity.Coupon;
import cn.bralenor.pizza.entity.CouponGroup;
import cn.bralenor.pizza.entity.Food;
import cn.bralenor.pizza.entity.ItemSeq;
import cn.bralenor.pizza.entity.OrderCouponItemSelection;
import cn.bralenor.pizza.entity.Pizza;
import cn.bralenor.pizza.entity.PizzaItemCrust;
import cn.bralenor.pizza.entity.PizzaSize;
import cn.bralenor.pizza.entity.Topping;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartParser {

    /**
     * Returns null when str cannot be parsed as a JSON object; otherwise it returns a Cart even if
     * every key is absent, in which case all four lists are empty and orderNow is true.
     */
    public static Cart optSPCart(String str) {
        Cart cart = null;
        JSONObject json = null;
        try {
            json = new JSONObject(str);
        } catch (JSONException e) {
            return cart;
        }
        cart = new Cart();
        cart.storeId = JsonUtility.optGuid(json, "StoreId");
        cart.sku = StringParser.optString(json, "Sku");
        cart.addressId = JsonUtility.optGuid(json, "AddressId");
        cart.address = StringParser.optString(json, "Address");
        cart.recipientName = StringParser.optString(json, "RecipientName");
        cart.recipientPhone = StringParser.optString(json, "RecipientPhone");
        cart.bySelf = json.optBoolean("BySelf");
        // OrderNow defaults to true when the key is absent, unlike BySelf, which optBoolean turns
        // into false; a present OrderNow key is read as given.
        if (json.has("OrderNow")) {
            cart.orderNow = json.optBoolean("OrderNow");
        } else {
            cart.orderNow = true;
        }
        cart.storeName = StringParser.optString(json, "StoreName");
        cart.orderTime = StringParser.optString(json, "OrderTime");
        cart.combos = optCombos(json.optJSONArray("Combos"));
        cart.pizzas = optPizzas(json.optJSONArray("Pizzas"));
        cart.products = optProducts(json.optJSONArray("Products"));
        // Coupons are built by CheckOrderParser.optCoupons, which also reads each coupon's
        // GroupItems array into CouponGroup entries.
        cart.coupons = CheckOrderParser.optCoupons(json.optJSONArray("Coupons"));
        return cart;
    }

    /**
     * Builds one Food per element in array order; a null array (key missing or not an array) gives
     * an empty list.
     */
    public static ArrayList<Food> optProducts(JSONArray jProducts) {
        ArrayList<Food> products = new ArrayList<Food>();
        if (jProducts != null) {
            for (int i = 0; i < jProducts.length(); i++) {
                JSONObject json = jProducts.optJSONObject(i);
                products.add(optFood(json));
            }
            return products;
        } else {
            return products;
        }
    }

    /**
     * Also called by CheckOrderParser.optCouponGroup for the product attached to a coupon group,
     * so the keys read here serve both payloads.
     */
    public static Food optFood(JSONObject json) {
        Food food = new Food();
        food.keyId = JsonUtility.optGuid(json, "KeyId");
        food.id = JsonUtility.optGuid(json, "ProductId");
        food.name = StringParser.optString(json, "Name");
        food.count = json.optInt("Quantity");
        // Both price and listAmount come from ListAmount, so a product's price always equals its
        // list amount; unlike optPizza, no Price key is read.
        food.price = json.optDouble("ListAmount", 0d);
        food.listAmount = json.optDouble("ListAmount", 0d);
        food.salesAmount = json.optDouble("SalesAmount", 0d);
        food.productType = json.optInt("ProductType");
        food.productAddPrice = json.optDouble("ProductAddPrice", 0d);
        food.categoryAddPrice = json.optDouble("ProductCategoryAddPrice", 0d);
        // SauceId is only read when the key exists and optString does not give the text "null",
        // which is what org.json returns for a JSON null; otherwise foodSauceId keeps whatever
        // Food sets it to.
        if (json.has("SauceId") && !json.optString("SauceId").equals("null")) {
            food.foodSauceId = JsonUtility.optGuid(json, "SauceId");
        }
        food.orderCouponItemSelections = optOrderCouponItemSelections(json.optJSONArray("OrderCouponItemSelections"));
        return food;
    }

    public static ArrayList<Pizza> optPizzas(JSONArray jpizzas) {
        ArrayList<Pizza> pizzas = new ArrayList<Pizza>();
        if (jpizzas != null) {
            for (int i = 0; i < jpizzas.length(); i++) {
                JSONObject jPizza = jpizzas.optJSONObject(i);
                pizzas.add(optPizza(jPizza));
            }
            return pizzas;
        } else {
            return pizzas;
        }
    }

    /**
     * Reads one cart pizza; CheckOrderParser.optCouponGroup also calls it for a coupon group's
     * CartPizza.
     */
    public static Pizza optPizza(JSONObject jPizza) {
        Pizza pizza = new Pizza();
        pizza.name = StringParser.optString(jPizza, "Name");
        pizza.count = jPizza.optInt("Quantity");
        pizza.keyId = JsonUtility.optGuid(jPizza, "KeyId");
        pizza.id = JsonUtility.optGuid(jPizza, "PizzaId");
        pizza.price = jPizza.optDouble("Price", 0d);
        pizza.listAmount = jPizza.optDouble("ListAmount", 0d);
        pizza.salesAmount = jPizza.optDouble("SalesAmount", 0d);

        // The JSON gives one SizeId and one CrustId per pizza, so sizes is filled with exactly one
        // PizzaSize holding exactly one PizzaItemCrust, each carrying only its id; e.g. SizeId A
        // and CrustId B give sizes = [A{crusts=[B]}].
        pizza.sizes = new ArrayList<PizzaSize>();
        PizzaSize defaultSize = new PizzaSize();
        defaultSize.id = JsonUtility.optGuid(jPizza, "SizeId");
        defaultSize.crusts = new ArrayList<PizzaItemCrust>();
        PizzaItemCrust defaultCrust = new PizzaItemCrust();
        defaultCrust.id = JsonUtility.optGuid(jPizza, "CrustId");
        defaultSize.crusts.add(defaultCrust);
        pizza.sizes.add(defaultSize);
        // Same rule as for products: a missing SauceId or a JSON null leaves sauceId unset.
        if (jPizza.has("SauceId") && !jPizza.optString("SauceId").equals("null")) {
            pizza.sauceId = JsonUtility.optGuid(jPizza, "SauceId");
        }
        pizza.orderCouponItemSelections = optOrderCouponItemSelections(jPizza.optJSONArray("OrderCouponItemSelections"));
        // Base and added toppings come from separate arrays into separate lists; either may be
        // absent and then becomes an empty list.
        pizza.baseToppings = optToppings(jPizza.optJSONArray("BaseToppings"));
        pizza.addToppings = optToppings(jPizza.optJSONArray("AddToppings"));

        pizza.productType = jPizza.optInt("ProductType");
        pizza.productAddPrice = jPizza.optDouble("ProductAddPrice", 0d);
        pizza.categoryAddPrice = jPizza.optDouble("ProductCategoryAddPrice", 0d);
        // IsFree is false when the key is absent.
        pizza.isFree = jPizza.optBoolean("IsFree", false);
        return pizza;
    }

    private static ArrayList<OrderCouponItemSelection> optOrderCouponItemSelections(JSONArray jSelections) {
        ArrayList<OrderCouponItemSelection> selections = new ArrayList<OrderCouponItemSelection>();
        if (jSelections != null) {
            for (int i = 0; i < jSelections.length(); i++) {
                JSONObject jSelection = jSelections.optJSONObject(i);
                selections.add(optOrderCouponItemSelection(jSelection));
            }
            return selections;
        } else {
            return selections;
        }
    }

    /**
     * Selection flags, the coupon's own fields and one CouponGroup are all read from the same JSON
     * object, so each selection holds a coupon whose groupItems has exactly one entry.
     */
    private static OrderCouponItemSelection optOrderCouponItemSelection(JSONObject jSelection) {
        OrderCouponItemSelection selection = new OrderCouponItemSelection();
        selection.overRide = jSelection.optBoolean("OverRide");
        selection.isSelected = jSelection.optBoolean("IsSelected");
        selection.needCode = jSelection.optBoolean("NeedCode");
        selection.code = StringParser.optString(jSelection, "Code");

        selection.coupon = new Coupon();
        selection.coupon.id = JsonUtility.optGuid(jSelection, "CouponId");
        selection.coupon.keyId = JsonUtility.optGuid(jSelection, "KeyId");
        selection.coupon.name = StringParser.optString(jSelection, "Name");
        selection.coupon.imageUrl = StringParser.optString(jSelection, "ImageUrl");
        selection.coupon.description = StringParser.optString(jSelection, "Description");
        selection.coupon.listAmount = jSelection.optDouble("ListAmount", 0d);
        selection.coupon.salesAmount = jSelection.optDouble("SalesAmount", 0d);

        selection.coupon.groupItems = new ArrayList<CouponGroup>();
        // optCouponGroup reads CartPizza and CartProduct from this same object and may recurse
        // back into optPizza or optFood.
        CouponGroup group = CheckOrderParser.optCouponGroup(jSelection);
        selection.coupon.groupItems.add(group);

        return selection;
    }

    private static ArrayList<Topping> optToppings(JSONArray jToppings) {
        ArrayList<Topping> toppings = new ArrayList<Topping>();
        if (jToppings != null) {
            for (int i = 0; i < jToppings.length(); i++) {
                JSONObject jTopping = jToppings.optJSONObject(i);
                toppings.add(optTopping(jTopping));
            }
            return toppings;
        } else {
            return toppings;
        }
    }

    private static Topping optTopping(JSONObject jTopping) {
        Topping topping = new Topping();
        topping.id = JsonUtility.optGuid(jTopping, "ToppingId");
        topping.name = StringParser.optString(jTopping, "Name");
        // Unlike the amount fields elsewhere, AddPrice has no explicit fallback, and org.json's
        // optDouble returns NaN when the key is missing.
        topping.addPrice = jTopping.optDouble("AddPrice");
        topping.count = jTopping.optInt("Quantity");
        return topping;
    }

    public static ArrayList<Combo> optCombos(JSONArray jcombos) {
        ArrayList<Combo> combos = new ArrayList<Combo>();
        if (jcombos != null) {
            for (int i = 0; i < jcombos.length(); i++) {
                JSONObject jCombo = jcombos.optJSONObject(i);
                combos.add(optCombo(jCombo));
            }
            return combos;
        } else {
            return combos;
        }
    }

    /**
     * Reads a combo in its cart form, keyed by KeyId and ComboId, which differs from
     * ComboParser.optCombo's menu keys such as Id and ImageURL.
     */
    private static Combo optCombo(JSONObject jCombo) {
        Combo combo = new Combo();
        combo.keyId = JsonUtility.optGuid(jCombo, "KeyId");
        combo.id = JsonUtility.optGuid(jCombo, "ComboId");
        combo.name = StringParser.optString(jCombo, "Name");
        combo.count = jCombo.optInt("Quantity");
        combo.price = jCombo.optDouble("Price", 0d);
        combo.listAmount = jCombo.optDouble("ListAmount", 0d);
        combo.salesAmount = jCombo.optDouble("SalesAmount", 0d);

        combo.comboItems = optComboItems(jCombo.optJSONArray("ComboItems"));
        return combo;
    }

    private static ArrayList<ComboItem> optComboItems(JSONArray jItems) {
        ArrayList<ComboItem> items = new ArrayList<ComboItem>();
        if (jItems != null) {
            for (int i = 0; i < jItems.length(); i++) {
                JSONObject jItem = jItems.optJSONObject(i);
                items.add(optComboItem(jItem));
            }
            return items;
        } else {
            return items;
        }
    }

    /**
     * Each cart combo item gets exactly one ItemSeq whose foodList holds exactly one entry, a
     * Pizza or a Food depending on productType.
     */
    private static ComboItem optComboItem(JSONObject jItem) {
        ComboItem item = new ComboItem();
        item.productType = jItem.optInt("ProductType");
        item.itemGroup = jItem.optInt("ItemGroup");
        item.itemSeq = jItem.optInt("ItemSeq");

        item.itemSeqs = new ArrayList<ItemSeq>();
        ItemSeq itemSeq = new ItemSeq();
        itemSeq.foodList = new ArrayList<>();
        Guid pizzaId = JsonUtility.optGuid(jItem, "PizzaId");
        // a pizza-typed item without a pizza id is handled as a plain product
        if (Guid.isNullOrEmpty(pizzaId) && item.productType == 0) {
            item.productType = 1;
        }
        // Trace: ProductType 0 with a PizzaId builds a Pizza whose size and crust are stored on
        // the ItemSeq's pizzaSize rather than on the Pizza's sizes; ProductType 0 without a
        // PizzaId was switched to 1 above and reaches the Food branch, which reads ProductId
        // instead.
        if (item.productType == 0) {
            Pizza pizza = new Pizza();
            pizza.id = JsonUtility.optGuid(jItem, "PizzaId");
            pizza.name = StringParser.optString(jItem, "Name");
            // Add prices here use an explicit 0 fallback, so absent keys give 0.
            pizza.categoryAddPrice = jItem.optDouble("ProductCategoryAddPrice", 0);
            itemSeq.pizzaSize = new PizzaSize();
            itemSeq.pizzaSize.id = JsonUtility.optGuid(jItem, "PizzaSizeId");
            itemSeq.pizzaSize.addPrice = jItem.optDouble("PizzaSizeAddPrice", 0);
            itemSeq.pizzaSize.crusts = new ArrayList<PizzaItemCrust>();
            PizzaItemCrust crust = new PizzaItemCrust();
            crust.id = JsonUtility.optGuid(jItem, "PizzaCrustId");
            crust.addPrice = jItem.optDouble("PizzaCrustAddPrice", 0);
            itemSeq.pizzaSize.crusts.add(crust);
            itemSeq.foodList.add(pizza);
        } else {
            // Any productType other than 0, not just 1, takes this branch.
            Food food = new Food();
            food.id = JsonUtility.optGuid(jItem, "ProductId");
            food.name = StringParser.optString(jItem, "Name");
            food.productAddPrice = jItem.optDouble("ProductAddPrice", 0);
            food.categoryAddPrice = jItem.optDouble("ProductCategoryAddPrice", 0);
            itemSeq.foodList.add(food);
        }

        item.itemSeqs.add(itemSeq);

        return item;
    }

}
