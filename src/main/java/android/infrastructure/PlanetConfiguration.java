package android.infrastructure;

import android.common.DeviceUtility;
import android.common.Guid;
import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;

/**
 * The application's ids with the push service, and the ids and token that the service gave this installation,
 * kept in the preferences file "Planet". {@link #init(Context)} comes first.
 */
public class PlanetConfiguration {

	private static final Guid APP_ID = Guid.parse("5b1f3a62-8d4e-4c1a-9f20-7a1c2e3d4b01");
	private static final Guid APP_CLIENT_ID = Guid.parse("5b1f3a62-8d4e-4c1a-9f20-7a1c2e3d4b02");

	private static final String PREFERENCES = "Planet";
	private static final String DEVICE_ID = "PlanetDeviceId";
	private static final String ACCOUNT_ID = "PlanetAccountId";
	private static final String CLIENT_INSTALLATION_ID = "PlanetClientInstallationId";
	private static final String ACCESS_TOKEN = "AccessToken";
	private static final String CLIENT_VERSION = "ClientVersion";

	private static Context context;

	public static void init(Context appContext) {
		context = appContext.getApplicationContext();
	}

	public static Guid getAppID() {
		return APP_ID;
	}

	public static Guid getAppClientId() {
		return APP_CLIENT_ID;
	}

	public static Guid getPlanetDeviceId() {
		return getGuid(DEVICE_ID);
	}

	public static void setPlanetDeviceId(Guid id) {
		put(DEVICE_ID, id.toString());
	}

	public static Guid getPlanetAccountId() {
		return getGuid(ACCOUNT_ID);
	}

	public static void setPlanetAccountId(Guid id) {
		put(ACCOUNT_ID, id.toString());
	}

	public static Guid getPlanetClientInstallationId() {
		return getGuid(CLIENT_INSTALLATION_ID);
	}

	public static void setPlanetClientInstallationId(Guid id) {
		put(CLIENT_INSTALLATION_ID, id.toString());
	}

	public static String getAccessToken() {
		return preferences().getString(ACCESS_TOKEN, null);
	}

	public static void setAccessToken(String token) {
		put(ACCESS_TOKEN, token);
	}

	/** The app's version that the installation was made or upgraded with; "" before the first. */
	public static String getClientVersion() {
		return preferences().getString(CLIENT_VERSION, "");
	}

	public static void setClientVersion(String version) {
		put(CLIENT_VERSION, version);
	}

	public static Guid loadChannelId(int channelResourceFileId) throws IOException {
		return DeviceUtility.loadChannelId(context, channelResourceFileId);
	}

	private static Guid getGuid(String key) {
		return Guid.parse(preferences().getString(key, ""));
	}

	private static void put(String key, String value) {
		preferences().edit().putString(key, value).commit();
	}

	private static SharedPreferences preferences() {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
