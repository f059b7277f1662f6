package android.common.json;

import android.common.Guid;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtility {

	public static JSONObject parseJsonObject(String text) {
		try {
			return new JSONObject(text);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public static JSONArray parseJsonArray(String text) {
		try {
			return new JSONArray(text);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * @return the GUID under the key; {@link Guid#empty} when the key is missing, null or not a GUID.
	 */
	public static Guid optGuid(JSONObject json, String key) {
		try {
			return Guid.parse(json.optString(key));
		} catch (IllegalArgumentException e) {
			return Guid.empty;
		}
	}
}
