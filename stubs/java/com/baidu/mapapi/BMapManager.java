// Stand-in for the Baidu map SDK (a renderer, not served): the map manager. Its key check stands for the SDK's
// licence server, which can't be had, so it refuses every key.
package com.baidu.mapapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class BMapManager {

	// Non-zero: the key was not accepted.
	private static final int KEY_REFUSED = -1;

	public BMapManager(Context context) {
	}

	/**
	 * Tells the listener on the main thread that the key was refused. The stand-in needs no network, so it
	 * never reports a network error.
	 */
	public boolean init(String key, final MKGeneralListener listener) {
		final int state = KEY_REFUSED;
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
