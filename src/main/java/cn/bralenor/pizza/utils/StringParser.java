/*
 * Reads a JSON string field, turning a missing value or a JSON null into an empty string.
 */
package cn.bralenor.pizza.utils;

import org.json.JSONObject;

public class StringParser {

	public static String optString(JSONObject obj, String name) {
		String s = obj.optString(name);
		if ("null".equals(s)) {
			s = "";
		}
		return s;
	}
}
