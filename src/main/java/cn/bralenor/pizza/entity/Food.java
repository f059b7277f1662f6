/*
 * A product line with surcharges, a sauce choice and coupon selections. Three serializers differ.
 * toJson and toCouponJson give the line a key if it has none and write price as ListAmount; toJson
 * writes the computed getSalesAmount() and toCouponJson the stored salesAmount. toPostJson writes
 * the stored listAmount and salesAmount as they are and never creates a key. Equality and hashing
 * rest on keyId alone.
 */
package cn.bralenor.pizza.entity;

import android.common.Guid;
import android.common.json.JsonWriter;

import java.util.ArrayList;

public class Food extends CartItem implements Cloneable {

	public int productType;
	public int itemGroup;
	public int itemSeq;
	public int ranking;
	public String intro;
	public boolean isFree;
	public double productAddPrice;
	public double categoryAddPrice;

	public ArrayList<OrderCouponItemSelection> orderCouponItemSelections;

	public Guid foodSauceId;
	public boolean hasSauce;
	public int chooseFoodSaucePosition;
	public double foodSauceAddPrice;

	public String largeImageUrl;

	public void toJson(JsonWriter jsonWriter) {
		jsonWriter.beginObject();
		// Assigning keyId here changes hashCode. A keyless Food put in a hash set or map before
		// its first serialization can then no longer be found under its old hash.
		if (Guid.isNullOrEmpty(keyId)) {
			keyId = Guid.newGuid();
		}
		jsonWriter.name("KeyId").value(keyId);
		jsonWriter.name("Name").value(name);

		jsonWriter.name("Quantity").value(count);
		jsonWriter.name("ProductId").value(id);
		jsonWriter.name("ListAmount").value(price);
		jsonWriter.name("SalesAmount").value(getSalesAmount());
		jsonWriter.name("ProductType").value(productType);
		jsonWriter.name("IsFree").value(isFree);

		jsonWriter.name("SauceId").value(foodSauceId);
		jsonWriter.name("Intro").value(intro);

		if (orderCouponItemSelections != null) {
			jsonWriter.name("OrderCouponItemSelections");
			jsonWriter.beginArray();
			for (OrderCouponItemSelection selection : orderCouponItemSelections) {
				selection.toJson(jsonWriter);
			}
			jsonWriter.endArray();
		}

		jsonWriter.endObject();

	}

	public void toCouponJson(JsonWriter jsonWriter) {
		jsonWriter.beginObject();
		if (Guid.isNullOrEmpty(keyId)) {
			keyId = Guid.newGuid();
		}
		jsonWriter.name("KeyId").value(keyId);
		jsonWriter.name("Name").value(name);

		jsonWriter.name("Quantity").value(count);
		jsonWriter.name("ProductId").value(id);
		jsonWriter.name("ListAmount").value(price);
		jsonWriter.name("SauceId").value(foodSauceId);
		jsonWriter.name("SalesAmount").value(salesAmount);
		jsonWriter.name("ProductType").value(productType);
		jsonWriter.name("IsFree").value(isFree);

		jsonWriter.name("Intro").value(intro);

		if (orderCouponItemSelections != null) {
			jsonWriter.name("OrderCouponItemSelections");
			jsonWriter.beginArray();
			for (OrderCouponItemSelection selection : orderCouponItemSelections) {
				selection.toJson(jsonWriter);
			}
			jsonWriter.endArray();
		}

		jsonWriter.endObject();

	}

	
	/**
	 * Per-unit price: base price plus product, category and sauce surcharges. For example, 50 + 5
	 * + 10 + 3 = 68.
	 */
	public double getSalesAmount() {
		return price + productAddPrice + categoryAddPrice + foodSauceAddPrice;
	}

	//========================

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((keyId == null) ? 0 : keyId.hashCode());
		return result;
	}

	/**
	 * Two items are equal when they have the same runtime class and the same keyId, or both keys
	 * are null. An instance of a subclass never equals a plain Food.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		CartItem other = (CartItem) obj;
		if (keyId == null) {
			if (other.keyId != null)
				return false;
		} else if (!keyId.equals(other.keyId))
			return false;
		return true;
	}

	/**
	 * Object.clone makes a shallow copy. keyId, foodSauces and orderCouponItemSelections are
	 * shared with the original, so the copy equals the original until one of them gets a new
	 * keyId.
	 */
	@Override
	public Food clone() {
		Food cloned = null;
		try {
			cloned = (Food) super.clone();
		} catch (CloneNotSupportedException e) {
			// Impossible
		}
		return cloned;
	}

	//========================

	
	public ArrayList<Sauce> foodSauces = new ArrayList<Sauce>();
	
	
	/**
	 * Writes no OrderCouponItemSelections and does not create a missing keyId.
	 */
	public void toPostJson(JsonWriter jsonWriter) {
		jsonWriter.beginObject();
		jsonWriter.name("KeyId").value(keyId);
		jsonWriter.name("Name").value(name);
		jsonWriter.name("Quantity").value(count);
		jsonWriter.name("ProductId").value(id);
		jsonWriter.name("ListAmount").value(listAmount);
		jsonWriter.name("SalesAmount").value(salesAmount);
		jsonWriter.name("ProductType").value(productType);
		jsonWriter.name("IsFree").value(isFree);
		
		jsonWriter.name("SauceId").value(foodSauceId);
		jsonWriter.name("Intro").value(intro);
		jsonWriter.endObject();
	}
	
	
}
