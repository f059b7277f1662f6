/*
 * Cart line for a set meal whose chosen parts are the ComboItems, each serialized inside the
 * combo's own JSON object.
 */
package cn.bralenor.pizza.entity;

import android.common.Guid;
import android.common.json.JsonWriter;

import java.util.ArrayList;

public class Combo extends CartItem {
	public ArrayList<ComboItem> comboItems;
	public String intro;

	public void toJson(JsonWriter jsonWriter) {
		jsonWriter.beginObject();
		// Assigns a new key on first serialization and keeps it, so repeated writes of the same
		// combo reuse one KeyId.
		if (Guid.isNullOrEmpty(keyId)) {
			keyId = Guid.newGuid();
		}
		jsonWriter.name("KeyId").value(keyId);
		jsonWriter.name("Name").value(name);
		
		jsonWriter.name("Quantity").value(count);
		jsonWriter.name("ComboId").value(id);
		jsonWriter.name("Price").value(price);
		jsonWriter.name("ListAmount").value(listAmount);
		jsonWriter.name("SalesAmount").value(salesAmount);

		jsonWriter.name("ComboItems");
		jsonWriter.beginArray();
		for (ComboItem cartComboItem : comboItems) {
			cartComboItem.toJson(jsonWriter);
		}
		jsonWriter.endArray();

		jsonWriter.endObject();
	}

}
