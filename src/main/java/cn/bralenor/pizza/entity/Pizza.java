/*
 * Models an orderable pizza and writes it through a caller's JsonWriter in two forms: toJson for
 * the full item and toPostJson for a shorter posting form. The chosen size and crust are found by
 * position, first in sizes and then in that size's crusts, and only their ids are written. Because
 * toJson assigns keyId when it is missing, calling it first gives both forms the same KeyId.
 */
package cn.bralenor.pizza.entity;

import android.common.Guid;
import android.common.json.JsonWriter;

import java.util.ArrayList;

/**
 * 披萨，所选尺寸与饼底由 sizes.get(choosedSizePosition).crusts 决定
 */
public class Pizza extends Food {

	public Guid sauceId;

	public ArrayList<Topping> baseToppings;

	public ArrayList<Topping> addToppings;

	public ArrayList<PizzaSize> sizes;

	public ArrayList<Sauce> sauces;

	public int choosedSizePosition;

	public int choosedCrustPosition;

	public int choosedSaucePositon;

	public double pizzaSizeAddPrice;

	/**
	 * Both topping lists start empty, so the serializers can loop over them without checks. sizes
	 * starts null and must be filled before either serializer runs.
	 */
	public Pizza() {
		baseToppings = new ArrayList<Topping>();
		addToppings = new ArrayList<Topping>();
	}
	
	@Override
	public void toJson(JsonWriter writer) {
		writer.beginObject();
		// Serializing changes this object: the new Guid is kept in keyId, so later calls reuse it
		// instead of making another.
		if (Guid.isNullOrEmpty(keyId)) {
			keyId = Guid.newGuid();
		}
		writer.name("KeyId").value(keyId);
		writer.name("Name").value(name);
		writer.name("Quantity").value(count);
		writer.name("PizzaId").value(id);
		writer.name("Price").value(price);
		writer.name("ListAmount").value(listAmount);
		writer.name("SalesAmount").value(salesAmount);
		writer.name("SauceId").value(sauceId);

		// Example: with choosedSizePosition 1 and choosedCrustPosition 0, SizeId is sizes[1].id
		// and CrustId is sizes[1].crusts[0].id. A position past the end of either list throws
		// IndexOutOfBoundsException.
		PizzaSize sizeSelected = sizes.get(choosedSizePosition);
		writer.name("SizeId").value(sizeSelected.id);

		PizzaItemCrust crustSelected = sizeSelected.crusts.get(choosedCrustPosition);
		writer.name("CrustId").value(crustSelected.id);

		writer.name("BaseToppings");
		writer.beginArray();
		for (Topping topping : baseToppings) {
			topping.toJson(writer);
		}
		writer.endArray();

		writer.name("AddToppings");
		writer.beginArray();
		for (Topping topping : addToppings) {
			topping.toJson(writer);
		}
		writer.endArray();

		if (orderCouponItemSelections != null) {
			writer.name("OrderCouponItemSelections");
			writer.beginArray();

			for (OrderCouponItemSelection selection : orderCouponItemSelections) {
				selection.toJson(writer);
			}
			writer.endArray();
		}

		writer.endObject();
	}

	/**
	 * Unlike toJson, this writes no Price and no coupon selections, and it sends keyId as it
	 * stands, even if it is null.
	 */
	@Override
	public void toPostJson(JsonWriter writer) {
		writer.beginObject();
		writer.name("KeyId").value(keyId);
		writer.name("Name").value(name);
		writer.name("Quantity").value(count);
		writer.name("PizzaId").value(id);
		writer.name("ListAmount").value(listAmount);
		writer.name("SalesAmount").value(salesAmount);
		writer.name("SauceId").value(sauceId);

		PizzaSize sizeSelected = sizes.get(choosedSizePosition);
		writer.name("SizeId").value(sizeSelected.id);

		PizzaItemCrust crustSelected = sizeSelected.crusts.get(choosedCrustPosition);
		writer.name("CrustId").value(crustSelected.id);

		writer.name("BaseToppings");
		writer.beginArray();
		for (Topping topping : baseToppings) {
			topping.toJson(writer);
		}
		writer.endArray();

		writer.name("AddToppings");
		writer.beginArray();
		for (Topping topping : addToppings) {
			topping.toJson(writer);
		}
		writer.endArray();

		writer.endObject();
	}
}
