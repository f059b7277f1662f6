/*
 * Persists a single Store as a JSON string in a private preferences file, reads it back through
 * StoreParser, and can wipe it.
 */
package cn.bralenor.pizza.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import cn.bralenor.pizza.app.DominosApp;
import cn.bralenor.pizza.entity.Store;

public class StoreKeeper {

	private static String getSPName() {
		return "Store";
	}

	public static Store getStore() {
		SharedPreferences sp = DominosApp.getInstance().getSharedPreferences(
				getSPName(), Context.MODE_PRIVATE);
		// The file and the key are both named Store. When nothing has been saved, the default "{}"
		// parses to a Store with empty or default fields rather than null.
		return StoreParser.optStore(sp.getString(getSPName(), "{}"));
	}

	public static void keepStore(Store store) {
		SharedPreferences sp = DominosApp.getInstance().getSharedPreferences(
				getSPName(), Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putString(getSPName(), store.toKeepJson());
		// commit writes synchronously, so a getStore call right after this one sees the new value.
		edit.commit();
	}

	public static void clear() {
		SharedPreferences sp = DominosApp.getInstance().getSharedPreferences(
				getSPName(), Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		// This removes every key in the Store file, not just the saved store.
		edit.clear();
		edit.commit();
	}
}
