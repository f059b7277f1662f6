// Stand-in for the Baidu map SDK (a renderer, not served): the map manager, whose key check needs no server.
package com.baidu.mapapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class BMapManager {

	// Non-zero: no key was given.
	private static final int NO_KEY = -1;

	public BMapManager(Context context) {
	}

	/**
	 * Checks the key and tells the listener on the main thread: 0 for any key that is not empty. The
	 * stand-in needs no network, so it never reports a network error.
	 */
	public boolean init(String key, final MKGeneralListener listener) {
		final int state = TextUtils.isEmpty(key) ? NO_KEY : 0;
		if (listener != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.onGetPermissionState(state);
				}
			});
		}
		return state == 0;
	}
}
