/*
 * Carries a checked version of a cart: the remaining items, ids of removed items, a notice and
 * recalculated amounts. addPostFragmentJson writes these into an object its caller has already
 * opened. It uses toPostJson for pizzas and products, and toJson for combos and coupons.
 */
package cn.bralenor.pizza.entity;

import android.common.Guid;
import android.common.json.JsonWriter;

import java.io.Serializable;
import java.util.ArrayList;

/** 服务端响应检查购物车是否所有商品仍有效 */
public class CheckOrderResult implements Serializable {

	public ArrayList<Food> products = new ArrayList<Food>();
	public ArrayList<Pizza> pizzas = new ArrayList<Pizza>();
	public ArrayList<Combo> combos = new ArrayList<Combo>();
	public ArrayList<Coupon> coupons = new ArrayList<Coupon>();
	public ArrayList<Guid> deletedItems = new ArrayList<Guid>();
	public String notice;

	public double listAmount;
	public double deliveryFee;
	public double allAmount;
	public double discountAmount;

	public void addPostFragmentJson(JsonWriter jsonWriter) {
		jsonWriter.name("Combos");
		jsonWriter.beginArray();
		for (Combo combo : combos) {
			combo.toJson(jsonWriter);
		}
		jsonWriter.endArray();
		
		jsonWriter.name("Pizzas");
		jsonWriter.beginArray();
		for (Pizza pizza : pizzas) {
			pizza.toPostJson(jsonWriter);
		}
		jsonWriter.endArray();
		
		jsonWriter.name("Products");
		jsonWriter.beginArray();
		for (Food product : products) {
			product.toPostJson(jsonWriter);
		}
		jsonWriter.endArray();

		jsonWriter.name("Coupons");
		jsonWriter.beginArray();
		for (Coupon coupon : coupons) {
			coupon.toJson(jsonWriter);
		}
		jsonWriter.endArray();

		jsonWriter.name("ListAmount").value(listAmount);
		jsonWriter.name("DeliveryFee").value(deliveryFee);
		jsonWriter.name("DiscountAmount").value(discountAmount);
		// SalesAmount is taken from allAmount. listAmount, deliveryFee and discountAmount go out
		// under their own names, and deletedItems and notice are not written.
		jsonWriter.name("SalesAmount").value(allAmount);
	}
}
