// Stand-in for the analytics SDK (not served): it keeps the configuration and the identity it is given and logs each event it records.
package com.selmeno.dmhubsdk;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class DMHubSDK {
	private static final String TAG = "DMHubSDK";

	private static Context context;
	private static Configuration configuration;
	private static DMHubIdentity identity;
	private static final Map<String, Long> openViews = new HashMap<String, Long>();

	private DMHubSDK() {
	}

	/** A null configuration takes the builder's defaults. */
	public static synchronized void init(Context context, Configuration configuration) {
		DMHubSDK.context = context;
		DMHubSDK.configuration = configuration != null ? configuration : new Configuration.Builder().build();
	}

	public static synchronized void setIdentity(String type, String value) {
		identity = new DMHubIdentity(type, value);
	}

	public static synchronized DMHubIdentity currentIdentity() {
		return identity;
	}

	public static synchronized void clearIdentity() {
		identity = null;
	}

	public static void track(String eventId) {
		trackMap(eventId, new HashMap<String, Object>());
	}

	public static synchronized void trackMap(String eventId, Map<String, Object> properties) {
		if (configuration == null) {
			Log.w(TAG, "not initialized, event dropped: " + eventId);
			return;
		}
		try {
			JSONObject event = new JSONObject();
			event.put("event", eventId);
			event.put("properties", new JSONObject(properties));
			if (context != null) {
				event.put("package", context.getPackageName());
			}
			if (configuration.appId != null) {
				event.put("appId", configuration.appId);
			}
			if (identity != null) {
				event.put("identityType", identity.getType());
				event.put("identityValue", identity.getValue());
			}
			event.put("time", System.currentTimeMillis());
			Log.i(TAG, event.toString());
		} catch (JSONException e) {
			Log.w(TAG, "event dropped: " + eventId, e);
		}
	}

	public static synchronized void trackOpenView(String viewName) {
		openViews.put(viewName, System.currentTimeMillis());
		Map<String, Object> properties = new HashMap<String, Object>();
		properties.put("targetName", viewName);
		trackMap("open_mobile_view", properties);
	}

	/** The duration runs from the view's last open; a view never opened has none. */
	public static synchronized void trackExitView(String viewName) {
		Long opened = openViews.remove(viewName);
		Map<String, Object> properties = new HashMap<String, Object>();
		properties.put("targetName", viewName);
		if (opened != null) {
			properties.put("viewDuration", System.currentTimeMillis() - opened);
		}
		trackMap("exit_mobile_view", properties);
	}

	public static final class DMHubIdentity {
		private final String type;
		private final String value;

		DMHubIdentity(String type, String value) {
			this.type = type;
			this.value = value;
		}

		public String getType() {
			return type;
		}

		public String getValue() {
			return value;
		}
	}
}
