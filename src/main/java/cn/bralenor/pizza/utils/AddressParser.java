/*
 * Turns JSON into Address objects. The array form maps each element through the object form, which
 * copies each field with an optional lookup, and the string form parses the text first.
 */
package cn.bralenor.pizza.utils;

import android.common.json.JsonUtility;

import cn.bralenor.pizza.entity.Address;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressParser {
	
	public static ArrayList<Address> optAddresses(JSONArray array){
		ArrayList<Address> addresses = new ArrayList<Address>();
		// A null array yields an empty list.
		if (array != null) {
			for(int i = 0; i < array.length(); i++) {
				JSONObject jsonAddress = array.optJSONObject(i);
				addresses.add(optAddress(jsonAddress));
			}
		}
		
		return addresses;
	}

	public static Address optAddress(JSONObject object){
		Address adr = new Address();
		adr.id = JsonUtility.optGuid(object, "Id");
		adr.storeId = JsonUtility.optGuid(object, "StoreId");
		adr.address = StringParser.optString(object, "Address");
		adr.recipientName = StringParser.optString(object, "RecipientName");
		adr.recipientPhone = StringParser.optString(object, "RecipientPhone");
		// optBoolean gives false when "IsDefault" is missing.
		adr.isDefault = object.optBoolean("IsDefault");
		adr.sku = StringParser.optString(object, "Sku");
		
		return adr;
	}

	public static Address optAddress(String string) {
		JSONObject jsonObject;
		Address address = null;
		try {
			jsonObject = new JSONObject(string);
			address = optAddress(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return address;
	}
}
