/*
 * Maps store JSON to Store objects, from a single object, an array of objects, or a JSON string
 * such as the one StoreKeeper saves. String fields pass through StringParser, so missing values
 * become empty strings.
 */
package cn.bralenor.pizza.utils;

import android.common.json.JsonUtility;

import cn.bralenor.pizza.entity.Store;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreParser {

	public static ArrayList<Store> optStores(JSONArray array) {
		// A null array gives an empty list.
		ArrayList<Store> stores = new ArrayList<Store>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.optJSONObject(i);
				stores.add(optStore(obj));
			}
		}
		return stores;
	}

	public static Store optStore(JSONObject obj) {
		Store store = new Store();
		store.id = JsonUtility.optGuid(obj, "Id");
		store.name = StringParser.optString(obj, "Name");
		store.sku = StringParser.optString(obj, "Sku");
		store.address = StringParser.optString(obj, "Address");
		store.openingTime = StringParser.optString(obj, "OpeningTime");
		store.orderTime = StringParser.optString(obj, "OrderTime");
		store.districtId = JsonUtility.optGuid(obj, "DistrictId");
		store.imageUrl = StringParser.optString(obj, "ImageURL");
		// A missing Enabled value reads as false.
		store.enabled = obj.optBoolean("Enabled");
		store.description = StringParser.optString(obj, "Description");
		// Distance, Latitude and Longitude have no explicit default, so org.json returns NaN when
		// a key is missing or not numeric.
		store.distance = obj.optDouble("Distance");
		store.latitude = obj.optDouble("Latitude");
		store.longitude = obj.optDouble("Longitude");
		store.districtName = StringParser.optString(obj, "DistrictName");
		return store;
	}

	/**
	 * Text that is not valid JSON is only logged and yields null, so callers must handle a null
	 * Store.
	 */
	public static Store optStore(String s) {
		Store store = null;
		try {
			JSONObject obj = new JSONObject(s);
			store = optStore(obj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return store;
	}
}
