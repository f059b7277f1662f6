// Stand-in for the device-risk SDK (not served): it keeps the options it is given and makes the blackbox from them and the device.
package com.telriren.mobrisk;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class TDRisk {
	public static final String COUNTRY_CN = "cn";
	public static final String COUNTRY_US = "us";
	public static final String COUNTRY_SG = "sg";
	public static final String COUNTRY_FRA = "fra";
	public static final String COUNTRY_IDNA = "idna";

	private static final String VERSION = "1.0.0-stand-in";

	private static Map<String, Object> options;
	private static Context context;
	private static TDErrorCodeCallback errorCodeCallback;

	private TDRisk() {
	}

	public static synchronized void initWithOptions(Context context, Builder builder) {
		if (builder == null) {
			throw new IllegalArgumentException("options are null");
		}
		for (String key : new String[] { "partnerCode", "appKey", "country" }) {
			Object value = builder.options.get(key);
			if (value == null || value.toString().isEmpty()) {
				throw new IllegalArgumentException(key + " is empty");
			}
		}
		TDRisk.options = new LinkedHashMap<String, Object>(builder.options);
		TDRisk.context = context;
	}

	public static synchronized String getBlackBox() {
		if (options == null) {
			throw new IllegalStateException("initWithOptions has not run");
		}
		try {
			JSONObject box = new JSONObject();
			for (Map.Entry<String, Object> option : options.entrySet()) {
				if (!"appKey".equals(option.getKey())) {
					box.put(option.getKey(), option.getValue());
				}
			}
			JSONObject device = new JSONObject();
			device.put("manufacturer", Build.MANUFACTURER);
			device.put("model", Build.MODEL);
			device.put("sdk", Build.VERSION.SDK_INT);
			if (context != null) {
				device.put("package", context.getPackageName());
				if (!options.containsKey("readPhone")) {
					device.put("androidId", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
				}
			}
			box.put("device", device);
			box.put("time", System.currentTimeMillis());
			return Base64.encodeToString(box.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Answers once, on the main thread. */
	public static void getBlackBoxAsync(final TDRiskCallback callback) {
		final String blackBox = getBlackBox();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onEvent(blackBox);
			}
		});
	}

	/** null removes the listener. */
	public static synchronized void setOnErrorCodeListener(TDErrorCodeCallback callback) {
		errorCodeCallback = callback;
	}

	/** What the SDK does when one of its checks fails: it tells the listener. A host plays an SDK error with it. */
	public static void reportError(int errorCode, String errorMsg) {
		TDErrorCodeCallback callback;
		synchronized (TDRisk.class) {
			callback = errorCodeCallback;
		}
		if (callback != null) {
			callback.onResult(errorCode, errorMsg);
		}
	}

	public static String getSDKVersion() {
		return VERSION;
	}

	public static final class Builder {
		private final Map<String, Object> options = new LinkedHashMap<String, Object>();

		public Builder partnerCode(String partnerCode) {
			return put("partnerCode", partnerCode);
		}

		public Builder appKey(String appKey) {
			return put("appKey", appKey);
		}

		public Builder country(String country) {
			return put("country", country);
		}

		public Builder appName(String appName) {
			return put("appName", appName);
		}

		public Builder channel(String channel) {
			return put("channel", channel);
		}

		public Builder customMessage(String customMessage) {
			return put("customMessage", customMessage);
		}

		public Builder httpTimeOut(int milliseconds) {
			return put("httpTimeOut", milliseconds);
		}

		public Builder disableDebugger() {
			return put("debugger", false);
		}

		public Builder disableGPS() {
			return put("gps", false);
		}

		public Builder disableRunningTasks() {
			return put("runningTasks", false);
		}

		public Builder disableSensor() {
			return put("sensor", false);
		}

		public Builder disableReadPhone() {
			return put("readPhone", false);
		}

		public Builder disableInstallPackageList() {
			return put("installPackageList", false);
		}

		private Builder put(String key, Object value) {
			options.put(key, value);
			return this;
		}
	}
}
