package android.common.json;

import android.common.DateTimeUtility;
import android.common.Guid;

import java.util.Date;

import org.json.JSONObject;

/**
 * Builds JSON text: beginObject(), name(..).value(..), endObject(), then close() gives the text.
 * NaN and infinite numbers, and null values, are written as null.
 */
public class JsonWriter {

	private final StringBuilder out = new StringBuilder();
	// Whether the current object or array already holds a member, one flag per open level.
	private final StringBuilder hasMember = new StringBuilder("0");
	private boolean afterName;

	public JsonWriter beginObject() {
		beforeValue();
		out.append('{');
		hasMember.append('0');
		return this;
	}

	public JsonWriter endObject() {
		return end('}');
	}

	public JsonWriter beginArray() {
		beforeValue();
		out.append('[');
		hasMember.append('0');
		return this;
	}

	public JsonWriter endArray() {
		return end(']');
	}

	public JsonWriter name(String name) {
		separate();
		out.append(JSONObject.quote(name)).append(':');
		afterName = true;
		return this;
	}

	public JsonWriter value(String value) {
		return raw(value == null ? "null" : JSONObject.quote(value));
	}

	public JsonWriter value(Guid value) {
		return value(value == null ? null : value.toString());
	}

	public JsonWriter value(boolean value) {
		return raw(String.valueOf(value));
	}

	public JsonWriter value(long value) {
		return raw(String.valueOf(value));
	}

	public JsonWriter value(double value) {
		if (Double.isNaN(value) || Double.isInfinite(value)) {
			return raw("null");
		}
		return raw(String.valueOf(value));
	}

	public JsonWriter value(Date value) {
		return value(value == null ? null : DateTimeUtility.getDateTimeString(value));
	}

	public String close() {
		return out.toString();
	}

	private JsonWriter raw(String text) {
		beforeValue();
		out.append(text);
		return this;
	}

	private void beforeValue() {
		if (afterName) {
			afterName = false;
		} else {
			separate();
		}
	}

	private void separate() {
		int last = hasMember.length() - 1;
		if (hasMember.charAt(last) == '1') {
			out.append(',');
		}
		hasMember.setCharAt(last, '1');
	}

	private JsonWriter end(char c) {
		out.append(c);
		if (hasMember.length() > 1) {
			hasMember.setLength(hasMember.length() - 1);
		}
		return this;
	}
}
