/*
 * Reads and writes the user's persisted settings through static methods. Each method opens the
 * same private preferences file and saves with a synchronous commit. Login stores the user's id
 * and nickname together, and logout removes both, so later reads fall back to their defaults. The
 * other keys hold the chosen city, the location flag, the notification switch, the invoice title,
 * the posted-order flag and whether the guide was shown.
 */
package cn.bralenor.pizza.app.config;

import android.common.Guid;
import android.content.Context;
import android.content.SharedPreferences;

import cn.bralenor.pizza.invokeitems.account.LoginInvokeItem;

/**
 * The user's settings and state, kept in the private "AppConfig" preferences file.
 */
public class AppConfig {

	/**
	 * These strings are the names stored in the file; renaming one loses the value saved under the
	 * old name on devices that already have it.
	 */
	private static final String PREFERENCES = "AppConfig";
	private static final String USER_ID = "UserId";
	private static final String USER_NAME = "UserName";
	private static final String CITY_ID = "CityId";
	private static final String LOCATED = "Located";
	private static final String NOTIFICATION_SWITCH = "NotificationSwitch";
	private static final String INVOICE_TITLE = "InvoiceTitle";
	private static final String POSTED_ORDER = "PostedOrder";
	private static final String GUIDE_SHOWN = "GuideShown";

	/**
	 * @return the logged-in user's id, or {@link Guid#empty} for a guest.
	 */
	public static Guid getUserId(Context context) {
		// The id is stored as text by keepCurrentUser and parsed back here; a missing key parses
		// the default instead.
		return Guid.parse(preferences(context).getString(USER_ID, ""));
	}

	public static void keepCurrentUser(Context context, LoginInvokeItem.Result result) {
		// commit writes before returning, so a getUserId or getUserName right after login already
		// sees both values.
		preferences(context).edit().putString(USER_ID, String.valueOf(result.userId))
				.putString(USER_NAME, result.nickName).commit();
	}

	public static String getUserName(Context context) {
		return preferences(context).getString(USER_NAME, "");
	}

	public static void keepName(Context context, String name) {
		preferences(context).edit().putString(USER_NAME, name).commit();
	}

	public static void logout(Context context) {
		preferences(context).edit().remove(USER_ID).remove(USER_NAME).commit();
	}

	/**
	 * @return the chosen city, Beijing until another is chosen.
	 */
	public static Guid getCityId(Context context) {
		// The default goes through toString and back through parse, so the missing case takes the
		// same path as a stored id.
		return Guid.parse(preferences(context).getString(CITY_ID, Guids.City.CITY_BJ.toString()));
	}

	public static void setCityId(Context context, Guid cityId) {
		preferences(context).edit().putString(CITY_ID, cityId.toString()).commit();
	}

	/**
	 * @return whether the city was taken from the device's location since the app started.
	 */
	public static boolean isLoced(Context context) {
		// False until loced is called; loced(context, false) makes it false again.
		return preferences(context).getBoolean(LOCATED, false);
	}

	public static void loced(Context context) {
		loced(context, true);
	}

	public static void loced(Context context, boolean located) {
		preferences(context).edit().putBoolean(LOCATED, located).commit();
	}

	public static boolean getNotifiSwitch(Context context) {
		// Defaults to true, so notifications count as on until the user turns them off.
		return preferences(context).getBoolean(NOTIFICATION_SWITCH, true);
	}

	public static void setNotifiSwitch(Context context, boolean on) {
		preferences(context).edit().putBoolean(NOTIFICATION_SWITCH, on).commit();
	}

	public static String getInvoiceTitle(Context context) {
		return preferences(context).getString(INVOICE_TITLE, "");
	}

	public static void keepInvoiceTitle(Context context, String title) {
		preferences(context).edit().putString(INVOICE_TITLE, title).commit();
	}

	public static void setPostedOrder(Context context, boolean posted) {
		preferences(context).edit().putBoolean(POSTED_ORDER, posted).commit();
	}

	public static boolean isGuideShown(Context context) {
		// False on the first run until showGuide writes true; nothing in this class sets it back
		// to false.
		return preferences(context).getBoolean(GUIDE_SHOWN, false);
	}

	/**
	 * Marks the guide as shown, so that it shows only on the first run.
	 */
	public static void showGuide(Context context) {
		preferences(context).edit().putBoolean(GUIDE_SHOWN, true).commit();
	}

	private static SharedPreferences preferences(Context context) {
		// Opened on every call; MODE_PRIVATE keeps the file readable only by this app.
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
