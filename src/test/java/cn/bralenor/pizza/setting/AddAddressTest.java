/*
 * Drives the add-address form through Robolectric: each test taps views, builds the screen a tap
 * started, hands a finished child's result back and checks the text or toast shown. The community
 * is chosen on SearchAddressActivity, either from typed text or from the street that the shadowed
 * Geocoder returns for a simulated location. The helpers imported from MyAddressTest log in, open
 * the address list, wait for rows and return results, so these tests follow the same steps as that
 * class. The zh qualifier selects the Chinese resources that the asserted strings come from.
 */
package cn.bralenor.pizza.setting;

import static cn.bralenor.pizza.setting.MyAddressTest.logIn;
import static cn.bralenor.pizza.setting.MyAddressTest.openList;
import static cn.bralenor.pizza.setting.MyAddressTest.returnTo;
import static cn.bralenor.pizza.setting.MyAddressTest.string;
import static cn.bralenor.pizza.setting.MyAddressTest.tapRow;
import static cn.bralenor.pizza.setting.MyAddressTest.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.common.Guid;
import android.content.Context;
import android.content.Intent;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import cn.bralenor.pizza.AppTestBase;
import cn.bralenor.pizza.R;
import cn.bralenor.pizza.activity.main.FastOrderActivity;
import cn.bralenor.pizza.activity.setting.address.AddAddressActivity;
import cn.bralenor.pizza.activity.setting.address.EditAddressActivity;
import cn.bralenor.pizza.activity.setting.address.MyAddressActivity;
import cn.bralenor.pizza.activity.setting.address.SearchAddressActivity;
import cn.bralenor.pizza.entity.Address;
import cn.bralenor.pizza.utils.AddressKeeper;

/** Adding an address: the community by search or by location, the form's messages, a guest's address. */
@Config(qualifiers = "zh")
public class AddAddressTest extends AppTestBase {

	/** Taps the community field, types into the search and picks the first community found. */
	private static void pickCommunity(Activity form, String typed, int found) {
		// The click must come before startNext, which takes the search screen this click started.
		form.findViewById(R.id.community_name_edt).performClick();
		SearchAddressActivity search = startNext(SearchAddressActivity.class);
		((TextView) search.findViewById(R.id.searchEdit)).setText(typed);
		// found is the number of rows the search must reach before row 0, the first community, is
		// tapped. returnTo then passes the search's result back so the form fills its community
		// field.
		tapRow(waitForRows(search, found), 0);
		returnTo(form, search);
	}

	/**
	 * Sets only the free-text fields; the community comes from pickCommunity. A blank value leaves
	 * that field for the save checks to reject.
	 */
	private static void fill(Activity form, String detail, String name, String phone) {
		((TextView) form.findViewById(R.id.detail_address_edt)).setText(detail);
		((TextView) form.findViewById(R.id.name_edt)).setText(name);
		((TextView) form.findViewById(R.id.phone_edt)).setText(phone);
	}

	@Test
	public void addsAnAddressBySearchingItsCommunity() {
		// Logged in, the list shows the user's one address, so openList waits for one row.
		logIn();
		ActivityController<MyAddressActivity> list = openList(1);
		// The list's footer button opens the add form.
		list.get().findViewById(R.id.footerBtn).performClick();
		AddAddressActivity add = startNext(AddAddressActivity.class);
		// This text offers two communities; the first one is shown as district-community(area).
		pickCommunity(add, "望京", 2);
		assertEquals("朝阳区-望京花园(望京)", text(add, R.id.community_name_edt));
		fill(add, "5号楼201", "Li", "13900000000");
		// Saving finishes the form once it is done. Pausing and resuming the list makes it load
		// again, and the new address then sits at row 1, after the existing one.
		add.findViewById(R.id.save_addressbutton).performClick();
		waitUntil(add::isFinishing);
		list.pause().resume();
		// The row shows the community text and the detail, joined by one space.
		assertEquals("朝阳区-望京花园(望京) 5号楼201", text(MyAddressTest.row(waitForRows(list.get(), 2), 1), R.id.addressText));
	}

	/** The device's geocoder: it knows the street of every place. */
	@Implements(Geocoder.class)
	public static class StreetGeocoder {
		/**
		 * Static and read on every lookup, so a value set by one test stays for the next; each
		 * test therefore assigns it before locating.
		 */
		static String street = "望京西路";

		/**
		 * Reports a geocoder as present for every call, whatever the device.
		 */
		@Implementation
		protected static boolean isPresent() {
			return true;
		}

		/**
		 * Ignores the coordinates and the limit and always returns one address whose only field
		 * set is the thoroughfare from street.
		 */
		@Implementation
		protected List<android.location.Address> getFromLocation(double latitude, double longitude, int max) {
			android.location.Address street = new android.location.Address(Locale.CHINA);
			street.setThoroughfare(StreetGeocoder.street);
			return Arrays.asList(street);
		}
	}

	/**
	 * Simulates a network fix through the shadowed LocationManager, stamped with the current time,
	 * then idles so the fix arrives before the next tap.
	 */
	private static void locate() {
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(39.996);
		here.setLongitude(116.47);
		here.setTime(System.currentTimeMillis());
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		idle(0);
	}

	@Test
	@Config(shadows = StreetGeocoder.class)
	public void searchesFromTheDeviceLocation() {
		// Reset here because street is static and saysWhenNothingIsFoundNearTheDevice changes it.
		StreetGeocoder.street = "望京西路";
		AddAddressActivity add = Robolectric.buildActivity(AddAddressActivity.class).setup().get();
		// With no fix yet, the location button only shows the not-ready toast.
		add.findViewById(R.id.location_button).performClick();
		assertEquals(string(R.string.map_location_not_ready), lastToast());

		// After a fix, the same button opens the search with the geocoded street as its text.
		locate();
		add.findViewById(R.id.location_button).performClick();
		SearchAddressActivity search = startNext(SearchAddressActivity.class);
		assertEquals("望京西路", text(search, R.id.searchEdit));
		// That street finds one community, which is picked and returned to the form.
		tapRow(waitForRows(search, 1), 0);
		returnTo(add, search);
		assertEquals("朝阳区-望京西园(望京)", text(add, R.id.community_name_edt));
	}

	@Test
	@Config(shadows = StreetGeocoder.class)
	public void saysWhenNothingIsFoundNearTheDevice() {
		// A street for which the search finds no community.
		StreetGeocoder.street = "长安街";
		AddAddressActivity add = Robolectric.buildActivity(AddAddressActivity.class).setup().get();
		locate();
		add.findViewById(R.id.location_button).performClick();
		SearchAddressActivity search = startNext(SearchAddressActivity.class);
		// The empty-result toast appears only once the search has answered, so the test waits for
		// it, and the list stays at zero rows.
		waitUntil(() -> string(R.string.search_location_address_empty).equals(lastToast()));
		assertEquals(0, ((ListView) search.findViewById(R.id.listView)).getCount());
	}

	@Test
	public void missingOrMalformedFieldsGiveTheirMessages() {
		logIn();
		AddAddressActivity add = Robolectric.buildActivity(AddAddressActivity.class).setup().get();
		View save = add.findViewById(R.id.save_addressbutton);
		// Each save stops at the first failing check, in this order: community, detail, name,
		// phone present, then phone form.
		save.performClick();
		assertEquals(string(R.string.add_address_empty), lastToast());
		pickCommunity(add, "中关村", 1);
		save.performClick();
		assertEquals(string(R.string.add_address_detail_empty), lastToast());
		// A name of a single space is refused as an empty name.
		fill(add, "2单元", " ", "");
		save.performClick();
		assertEquals(string(R.string.register_name_empty), lastToast());
		fill(add, "2单元", "Li", "");
		save.performClick();
		assertEquals(string(R.string.register_phone_empty), lastToast());
		// Ten digits starting with 2 pass the non-empty check but fail the phone-form check.
		fill(add, "2单元", "Li", "2390000000");
		save.performClick();
		assertEquals(string(R.string.register_phone_illegal), lastToast());
		// None of the refused saves finished the form.
		assertFalse(add.isFinishing());
	}

	@Test
	public void keepsAGuestsAddressForTheOrder() {
		// With hasAddress false the order screen shows the unchosen frame. With no login, that
		// frame opens the editor instead of the list.
		Intent settingsIntent = new Intent(RuntimeEnvironment.getApplication(), FastOrderActivity.class).putExtra("hasAddress", false);
		FastOrderActivity settings = Robolectric.buildActivity(FastOrderActivity.class, settingsIntent).setup().get();
		settings.findViewById(R.id.unchooseHowFrame).performClick();
		EditAddressActivity edit = startNext(EditAddressActivity.class);
		// A guest's editor hides the set-default button.
		assertEquals(View.GONE, edit.findViewById(R.id.set_save_default_address_button).getVisibility());
		pickCommunity(edit, "SOHO", 1);
		fill(edit, "1号楼", "Guest", "13700000000");
		edit.findViewById(R.id.save_addressbutton).performClick();
		// Saving hands the address back to the order screen.
		returnTo(settings, edit);
		assertEquals("朝阳区-三里屯SOHO(三里屯) 1号楼", text(settings, R.id.addressText));
		// The kept address has a null or empty id and the name that was typed.
		Address kept = AddressKeeper.getAddress();
		assertTrue(Guid.isNullOrEmpty(kept.id));
		assertEquals("Guest", kept.recipientName);
	}

	@Test
	public void editRefusesAnAddressWithNoStore() {
		logIn();
		Address noStore = new Address();
		noStore.id = Guid.newGuid();
		// A storeId of Guid.empty gets the same refusal as a missing community.
		noStore.storeId = Guid.empty;
		noStore.sku = "朝阳区-望京花园(望京)";
		noStore.address = "5号楼";
		noStore.recipientName = "Li";
		noStore.recipientPhone = "13900000000";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditAddressActivity.class).putExtra("address", noStore);
		EditAddressActivity edit = Robolectric.buildActivity(EditAddressActivity.class, intent).setup().get();
		edit.findViewById(R.id.save_addressbutton).performClick();
		// Gives any background work time to run before the toast is read.
		idle(200);
		assertEquals(string(R.string.add_address_empty), lastToast());
		assertFalse(edit.isFinishing());
	}
}
