/*
 * Stores app settings as separate keys in the private "config" SharedPreferences file, with one
 * getter and setter pair per key and each call opening the file again from the given Context. Long
 * getters fall back to 0 and string getters to an empty string when nothing has been stored. Every
 * setter writes with commit, so the value is on disk before the method returns. loadClientVersion
 * stands apart from the stored keys and packs a dotted version string into one long, 16 bits per
 * part.
 */
package cn.bralenor.pizza.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

public class DirectoryConfiguration {

	/**
	 * Returns 0 until setLastCheckTime has stored a value.
	 */
	public static long getLastCheckTime(Context context){
		SharedPreferences setting = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        return setting.getLong("LastCheckTime", 0);
	}
	
	public static void setLastCheckTime(Context context, long lastCheckTime){
		SharedPreferences setting = context.getSharedPreferences("config", Context.MODE_PRIVATE);
            // commit writes synchronously on the calling thread, so the next getter call sees the
            // new value.
            Editor editor = setting.edit();
            editor.putLong("LastCheckTime", lastCheckTime);
            editor.commit();
	}
	
	public static long getTestTime(Context context){
		SharedPreferences setting = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        return setting.getLong("TestTime", 0);
	}
	
	public static void setTestTime(Context context, long testTime){
		SharedPreferences setting = context.getSharedPreferences("config", Context.MODE_PRIVATE);
            Editor editor = setting.edit();
            editor.putLong("TestTime", testTime);
            editor.commit();
	}
    
    /**
     * 转换版本字符串为版本号
     */
    public final static long loadClientVersion(String version) {
    	// Null or empty input yields 0, the same value getAppCorporationSettingsServerVersion
    	// returns when nothing is stored.
    	if(TextUtils.isEmpty(version)){
			return 0;
		}
        // split takes a regex, so the dot is escaped; a part that is not a plain decimal number
        // makes Long.parseLong throw NumberFormatException, which is not caught here.
        String[] arr = version.split("\\.");

        long result = 0;
        for (int i = 0; i < arr.length; i++) {
            // Part i is shifted left by (3 - i) * 16 bits, giving each of the first four parts its
            // own 16-bit field: "1.2.3" gives (1 << 48) + (2 << 32) + (3 << 16) = 281483566841856.
            result = result + (Long.parseLong(arr[i]) << (3 - i) * 16);
        }

        return result;
    }
    
    public static void setAppCorporationSettingsServerVersion(Context context, long version){
    	SharedPreferences setting = context.getSharedPreferences("config", Context.MODE_PRIVATE);
    	Editor editor = setting.edit();
		editor.putLong("ServerVersion", version);
		editor.commit();
	}
    
    /**
     * Returns the stored long boxed as a Long, 0 when setAppCorporationSettingsServerVersion was
     * never called.
     */
    public static Long getAppCorporationSettingsServerVersion(Context context){
    	SharedPreferences setting = context.getSharedPreferences("config", Context.MODE_PRIVATE);
    	return setting.getLong("ServerVersion", 0);
    }
    
	public static void setAppCorporationSettingsServerURL(Context context, String url){
    	SharedPreferences setting = context.getSharedPreferences("config", Context.MODE_PRIVATE);
    	Editor editor = setting.edit();
		editor.putString("ServerURL", url);
		editor.commit();
	}
    
    /**
     * Yields an empty string, not null, when no URL was saved.
     */
    public static String getAppCorporationSettingsServerURL(Context context){
    	SharedPreferences setting = context.getSharedPreferences("config", Context.MODE_PRIVATE);
    	return setting.getString("ServerURL", "");
    }
    
    public static void setAppCorporationSettingsServerText(Context context, String text){
    	SharedPreferences setting = context.getSharedPreferences("config", Context.MODE_PRIVATE);
    	Editor editor = setting.edit();
		editor.putString("ServerText", text);
		editor.commit();
	}
    
    public static String getAppCorporationSettingsServerText(Context context){
    	SharedPreferences setting = context.getSharedPreferences("config", Context.MODE_PRIVATE);
    	return setting.getString("ServerText", "");
    }

	/**
	 * The key keeps the spelling HtmlUserAggrement; changing it would stop reading values already
	 * saved under that key.
	 */
	public static void setHtmlUserAggrement(Context context, String text){
		SharedPreferences setting = context.getSharedPreferences("config", Context.MODE_PRIVATE);
    	Editor editor = setting.edit();
		editor.putString("HtmlUserAggrement", text);
		editor.commit();
	}
	
	public static String getHtmlUserAggrement(Context context) {
		SharedPreferences setting = context.getSharedPreferences("config", Context.MODE_PRIVATE);
    	return setting.getString("HtmlUserAggrement", "");
	}
	
	/**
	 * The URLs are stored and returned as one unparsed string.
	 */
	public static void setUrls(Context context, String text){
		SharedPreferences setting = context.getSharedPreferences("config", Context.MODE_PRIVATE);
    	Editor editor = setting.edit();
		editor.putString("BaseUrls", text);
		editor.commit();
	}
	
	public static String getUrls(Context context) {
		SharedPreferences setting = context.getSharedPreferences("config", Context.MODE_PRIVATE);
    	return setting.getString("BaseUrls", "");
	}
	
	public static void setAlipayUrls(Context context, String text){
		SharedPreferences setting = context.getSharedPreferences("config", Context.MODE_PRIVATE);
    	Editor editor = setting.edit();
		editor.putString("AlipayUrls", text);
		editor.commit();
	}
	
	public static String getAlipayUrls(Context context) {
		SharedPreferences setting = context.getSharedPreferences("config", Context.MODE_PRIVATE);
    	return setting.getString("AlipayUrls", "");
	}
}
