/*
 * Persists one Address in a private SharedPreferences file named "Address", under a key of the
 * same name, as the text from toKeepJson, and reads it back through AddressParser.
 */
package cn.bralenor.pizza.utils;

import android.content.SharedPreferences;

import cn.bralenor.pizza.app.DominosApp;
import cn.bralenor.pizza.entity.Address;

public class AddressKeeper {

	private static String getSPName()
	{
		return "Address";
	}
	
	public static Address getAddress() {
		SharedPreferences sp = DominosApp.getInstance().getSharedPreferences(getSPName(), DominosApp.MODE_PRIVATE);
		// With nothing stored, "{}" parses to an Address whose fields hold the lookup defaults;
		// text that does not parse returns null.
		return AddressParser.optAddress(sp.getString(getSPName(), "{}"));
	}

	public static void keepAddress(Address address) {
		SharedPreferences sp = DominosApp.getInstance().getSharedPreferences(getSPName(), DominosApp.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(getSPName(), address.toKeepJson());
		// commit writes synchronously, and its result is ignored.
		editor.commit();
	}

	
	public static void clear()
	{
		SharedPreferences sp = DominosApp.getInstance().getSharedPreferences(getSPName(), DominosApp.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();		
		// Removes every key in the file, which here holds only the one address.
		editor.clear();
		editor.commit();
	}
}
