/*
 * Holds a topping's id, name, price and quantity. toJson writes the fields that Pizza puts into
 * its BaseToppings and AddToppings arrays. Because equality is based on the id, list lookups and
 * removals work by id.
 */
package cn.bralenor.pizza.entity;

import android.common.Guid;
import android.common.json.JsonWriter;

import java.io.Serializable;

public class Topping implements Serializable {

	public Guid id;

	public Guid sizeId;

	public String name;

	public double addPrice;

	public int ranking;

	public String imageUrl;

	public int count;

	public boolean addible = true;

	public void toJson(JsonWriter writer) {
		writer.beginObject();
		writer.name("ToppingId").value(id);
		writer.name("Name").value(name);
		writer.name("AddPrice").value(addPrice);
		writer.name("Quantity").value(count);
		writer.endObject();
	}

	/** Toppings are the same topping when their ids are, whichever list or answer they came from. */
	@Override
	public boolean equals(Object obj) {
		return obj instanceof Topping && id != null && id.equals(((Topping) obj).id);
	}

	@Override
	public int hashCode() {
		// Hashes the same id that equals compares, so toppings that are equal share a hash code. A
		// null id hashes to 0.
		return id == null ? 0 : id.hashCode();
	}
}
