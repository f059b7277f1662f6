/*
 * Turns an order JSON object into an Order, copying scalar fields and, for each of the Products,
 * Pizzas, Comboes and Coupons keys present, a list built by the matching list helper. Each list
 * helper walks its array in order and calls the single-item parser on every element. optCombo
 * reuses optPizzas and optProducts and wraps their results into combo items. Absent numeric keys
 * fall back to 0 or NaN, and absent strings to whatever StringParser.optString returns.
 */
package cn.bralenor.pizza.utils;

import android.common.Guid;
import android.common.json.JsonUtility;

import cn.bralenor.pizza.entity.Combo;
import cn.bralenor.pizza.entity.ComboItem;
import cn.bralenor.pizza.entity.Coupon;
import cn.bralenor.pizza.entity.Food;
import cn.bralenor.pizza.entity.ItemSeq;
import cn.bralenor.pizza.entity.Order;
import cn.bralenor.pizza.entity.Pizza;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderParser {

	public static Order optOrder(JSONObject json) {
		Order order = new Order();
		order.id = JsonUtility.optGuid(json, "OrderId");
		order.num = StringParser.optString(json, "OrderNumber");
		order.postTime = StringParser.optString(json, "PostTime");
		order.orderTime = StringParser.optString(json, "OrderTime");
		order.deliverMethod = json.optInt("DeliveryMethod");
		// DeliveryFee defaults to 0, while Amount below uses optDouble without a default and
		// becomes NaN when missing.
		order.deliveryFee = json.optDouble("DeliveryFee", 0D);
		order.recipientName = StringParser.optString(json, "RecipientName");
		order.recipientPhone = StringParser.optString(json, "RecipientPhone");
		order.comments = StringParser.optString(json, "Comments");
		order.address = StringParser.optString(json, "Address");
		order.invoiceType = json.optInt("InvoiceType");
		order.invoiceTitle = StringParser.optString(json, "InvoiceTitle");
		order.lastUpdatedTime = StringParser.optString(json, "LastUpdatedTime");
		order.payMethod = json.optInt("PayMethod");
		order.onlinePaymentStatus = json.optInt("OnlinePaymentStatus");
		order.status = json.optInt("Status");
		order.amount = json.optDouble("Amount");
		// Plain optString gives an empty string for a missing key, and CityId passes that result,
		// possibly empty, to Guid.parse.
		order.storePosCode = json.optString("StorePosCode");
		order.cityId = Guid.parse(json.optString("CityId"));
		order.RemainingSeconds = json.optInt("RemainingSeconds");
		//包含的订单项
		if(json.has("Products")){
			final JSONArray array = json.optJSONArray("Products");
			order.products = optProducts(array);
		}
		if(json.has("Pizzas")){
			final JSONArray array = json.optJSONArray("Pizzas");
			order.pizzas = optPizzas(array);
		}
		if(json.has("Comboes")){
			final JSONArray array = json.optJSONArray("Comboes");
			order.combos = optCombos(array);
		}
		if(json.has("Coupons")){
			final JSONArray array = json.optJSONArray("Coupons");
			order.coupons =optCoupons(array);
		}
		return order;
	}
	
	/**
	 * Needs a non-null array, unlike the ComboDetailParser helpers. Callers check has() or null first.
	 */
	public static ArrayList<Food> optProducts(JSONArray jsonArray){
		ArrayList<Food>productsList=new ArrayList<Food>();
		for (int i=0; i<jsonArray.length(); i++) {
			 JSONObject json = jsonArray.optJSONObject(i);
			 productsList.add(optProduct(json));
		}
		return productsList;
	}
	public static Food optProduct(JSONObject json) {
		Food product = new Food();
		product.name = StringParser.optString(json, "Name");
		// Both price and salesAmount take UnitPrice, not a line total: UnitPrice 30 with Quantity
		// 2 gives price 30, salesAmount 30 and count 2; a missing Quantity gives count 0.
		product.price = json.optDouble("UnitPrice", 0D);
		product.count = json.optInt("Quantity");
		product.salesAmount = json.optDouble("UnitPrice", 0D);
		return product;
	}
	public static ArrayList<Pizza> optPizzas(JSONArray jsonArray){
		ArrayList<Pizza>pizzaList=new ArrayList<Pizza>();
		for (int i=0; i<jsonArray.length(); i++) {
			 JSONObject json = jsonArray.optJSONObject(i);
			 pizzaList.add(optPizza(json));
		}
		return pizzaList;
	}
	/**
	 * Mirrors optProduct but fills a Pizza; unlike FoodParser.optPizza it reads no id, image or
	 * ranking.
	 */
	public static Pizza optPizza(JSONObject json) {
		Pizza pizza = new Pizza();
		pizza.name = StringParser.optString(json, "Name");
		pizza.price = json.optDouble("UnitPrice", 0D);
		pizza.count = json.optInt("Quantity");
		pizza.salesAmount = json.optDouble("UnitPrice", 0D);
		return pizza;
	}
	
	/**
	 * Builds one entry per array element in order; an element that is not an object reaches
	 * optCombo as null.
	 */
	public static ArrayList<Combo> optCombos(JSONArray jsonArray){
		ArrayList<Combo>comboList=new ArrayList<Combo>();
		for (int i=0; i<jsonArray.length(); i++) {
			 JSONObject json = jsonArray.optJSONObject(i);
			 comboList.add(optCombo(json));
		}
		return comboList;
	}
	/**
	 * Reshapes an order-line combo into the ComboItem/ItemSeq/Food tree used by ComboDetailParser, so
	 * both can be displayed the same way. Each pizza and each product becomes its own ComboItem
	 * holding one ItemSeq with one food. Pizzas come first.
	 */
	public static Combo optCombo(JSONObject json) {
		Combo combo = new Combo();
		combo.name = StringParser.optString(json, "Name");
		// price, listAmount and salesAmount all come from UnitPrice and default to 0.
		combo.count = json.optInt("Quantity");
		combo.price = json.optDouble("UnitPrice", 0D);
		combo.listAmount = json.optDouble("UnitPrice", 0D);
		combo.salesAmount = json.optDouble("UnitPrice", 0D);
		combo.comboItems = new ArrayList<ComboItem>();
		// optJSONArray returns null for a missing or non-array Pizzas key, so a combo with only
		// products skips this block.
		JSONArray pizzaJsonArray = json.optJSONArray("Pizzas");
		if(pizzaJsonArray != null){
			ArrayList<Pizza> pizzas = optPizzas(pizzaJsonArray);
			for (Pizza pizza : pizzas){
				ComboItem comboItem = new ComboItem();
				// 0 marks pizza and 1 other food, as in ComboDetailParser.
				comboItem.productType = 0;
				comboItem.itemSeqs = new ArrayList<ItemSeq>();
				ItemSeq item = new ItemSeq();
				item.foodList = new ArrayList<Food>();
				item.foodList.add(pizza);
				comboItem.itemSeqs.add(item);
				combo.comboItems.add(comboItem);
			}
		}
		JSONArray productJsonArray = json.optJSONArray("Products");
		if (productJsonArray != null){
			ArrayList<Food> products = optProducts(productJsonArray);
			for (Food product : products){
				ComboItem comboItem = new ComboItem();
				comboItem.productType = 1;
				comboItem.itemSeqs = new ArrayList<ItemSeq>();
				ItemSeq item = new ItemSeq();
				item.foodList = new ArrayList<Food>();
				item.foodList.add(product);
				comboItem.itemSeqs.add(item);
				combo.comboItems.add(comboItem);
			}
		}
		return combo;
	}
	//优惠券
	public static ArrayList<Coupon> optCoupons(JSONArray jsonArray){
		ArrayList<Coupon> couponList=new ArrayList<Coupon>();
		for (int i=0; i<jsonArray.length(); i++) {
			JSONObject json = jsonArray.optJSONObject(i);
			couponList.add(optCoupon(json));
		}
		return couponList;
	}
	public static Coupon optCoupon(JSONObject json) {
		// Only the coupon name is read; the other Coupon fields stay at their defaults.
		Coupon coupon = new Coupon();
		coupon.name = StringParser.optString(json, "Name");
		return coupon;
	}
}
