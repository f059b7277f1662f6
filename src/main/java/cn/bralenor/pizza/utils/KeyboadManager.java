/*
 * Holds a single helper that sets the activity window's soft-input mode so the keyboard starts
 * hidden.
 */
package cn.bralenor.pizza.utils;

import android.app.Activity;
import android.view.WindowManager;

public class KeyboadManager {

	/**
	 * Keeps the soft keyboard hidden when the screen opens; called before setContentView.
	 */
	public static void initHideKeyboad(Activity activity) {
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
}
