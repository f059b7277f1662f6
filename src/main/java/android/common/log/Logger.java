package android.common.log;

import android.util.Log;

public class Logger {

	public static void info(String tag, String message) {
		Log.i(tag, String.valueOf(message));
	}

	public static void error(String tag, String message) {
		Log.e(tag, String.valueOf(message));
	}

	public static void error(String tag, String message, Throwable throwable) {
		Log.e(tag, String.valueOf(message), throwable);
	}
}
