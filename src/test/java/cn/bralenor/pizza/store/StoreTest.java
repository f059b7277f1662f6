/*
 * Exercises the store finder opened from the main screen: near-me listing filtered by distance,
 * listing by district, the map's markers and popup, and the store detail whose pick-up button
 * fills the order screen. openStores may simulate a fix first, then opens the finder and waits
 * until its filter label takes clicks. pick runs the filter screen and returns its choice to the
 * finder. rows renders every row below the header as its name plus any shown distance, joined by
 * bars, so a single string comparison checks both filtering and order.
 */
package cn.bralenor.pizza.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.baidu.mapapi.map.MapView;

import cn.bralenor.pizza.AppTestBase;
import cn.bralenor.pizza.R;
import cn.bralenor.pizza.activity.main.FastOrderActivity;
import cn.bralenor.pizza.activity.MainFragmentActivity;
import cn.bralenor.pizza.activity.store.StoreActivity;
import cn.bralenor.pizza.activity.store.StoreDetailActivity;
import cn.bralenor.pizza.activity.store.StoreFilterActivity;

/**
 * No locale qualifier, so names and labels come out in English.
 */
public class StoreTest extends AppTestBase {

	@Test
	public void nearMeListsTheStoresWithinTheChosenDistanceNearestFirst() {
		StoreActivity stores = openStores(39.960, 116.470);
		ListView list = stores.findViewById(R.id.listView);
		// The default range, the first of the three offered, keeps only the store 2.6 km away.
		waitUntil(() -> rows(list).equals("Sanlitun (24 hours) 2.6 km"));

		// Row 1 selects 5 km, which also admits the store 4.2 km away, listed after the nearer
		// one.
		assertEquals("3 km|5 km|10 km", pick(stores, list.findViewById(R.id.spinner), 1));
		waitUntil(() -> rows(list).equals("Sanlitun (24 hours) 2.6 km|Wangjing 4.2 km"));
		assertEquals("5 km", text(list, R.id.spinner));
	}

	@Test
	public void withoutALocationTheDistanceFilterWaits() {
		// Latitude 0 skips locating, so there is no fix.
		StoreActivity stores = openStores(0, 0);
		ListView list = stores.findViewById(R.id.listView);
		list.findViewById(R.id.spinner).performClick();
		// The distance filter only shows a toast; no filter screen starts, and the list holds just
		// its header, a count of 1.
		assertEquals("Locating, please wait", lastToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals(1, list.getCount());
	}

	@Test
	public void backToNearbyBeforeTheFirstFixListsTheStoresNearIt() {
		StoreActivity stores = openStores(0, 0);
		ListView list = stores.findViewById(R.id.listView);
		list.findViewById(R.id.radio1).performClick();
		// A count of 4 is the header plus three stores.
		waitUntil(() -> list.getCount() == 4);
		list.findViewById(R.id.radio0).performClick();
		idle(100);
		// A fix that arrives after switching back to nearby still loads the nearby stores.
		locate(39.960, 116.470);
		waitUntil(() -> rows(list).equals("Sanlitun (24 hours) 2.6 km"));
	}

	@Test
	public void byDistrictListsTheCityOrTheChosenDistrict() {
		StoreActivity stores = openStores(0, 0);
		ListView list = stores.findViewById(R.id.listView);
		list.findViewById(R.id.radio1).performClick();
		waitUntil(() -> rows(list).equals("Wangjing|Sanlitun (24 hours)|Zhongguancun"));
		// District mode starts with every store in the city.
		assertEquals("All stores", text(list, R.id.spinner));

		// Row 2 narrows the list to that district.
		assertEquals("All stores|Chaoyang|Haidian", pick(stores, list.findViewById(R.id.spinner), 2));
		waitUntil(() -> rows(list).equals("Zhongguancun"));
		assertEquals("Haidian", text(list, R.id.spinner));
	}

	@Test
	public void theMapShowsAMarkerPerStoreAndItsPopupOpensTheDetail() {
		StoreActivity stores = openStores(0, 0);
		ListView list = stores.findViewById(R.id.listView);
		list.findViewById(R.id.radio1).performClick();
		waitUntil(() -> list.getCount() == 4);
		// typeBtn swaps the list for the map.
		list.findViewById(R.id.typeBtn).performClick();
		MapView map = stores.findViewById(R.id.mapView);
		assertTrue(map.isShown());

		ArrayList<View> markers = new ArrayList<View>();
		for (String name : new String[] { "Wangjing", "Sanlitun (24 hours)", "Zhongguancun" }) {
			// Markers are found by a content description equal to the store's name, one per store.
			map.findViewsWithText(markers, name, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		}
		assertEquals(3, markers.size());
		// Tapping a marker adds its popup as the map's last child.
		markers.get(2).performClick();
		View popup = map.getChildAt(map.getChildCount() - 1);
		assertEquals("Zhongguancun", text(popup, R.id.nameText));
		popup.performClick();
		assertEquals("Zhongguancun", text(startNext(StoreDetailActivity.class), R.id.nameText));
	}

	@Test
	public void theDetailShowsTheStoreAndPickUpHereKeepsItForTheOrder() {
		StoreActivity stores = openStores(39.960, 116.470);
		ListView list = stores.findViewById(R.id.listView);
		// A count of 2 is the header plus one store, so position 1 is that store.
		waitUntil(() -> list.getCount() == 2);
		list.performItemClick(list.getChildAt(1), 1, 1);
		StoreDetailActivity detail = startNext(StoreDetailActivity.class);
		assertEquals("Sanlitun (24 hours)|19 Sanlitun Road, Chaoyang|00:00-24:00|00:00-24:00",
				String.join("|", text(detail, R.id.nameText), text(detail, R.id.addressText),
						text(detail, R.id.openTimeText), text(detail, R.id.orderTimeText)));

		detail.findViewById(R.id.iWantPickBtn).performClick();
		// Pick-up finishes the detail screen and opens the order screen with the store's name,
		// phone and address, and with pick-up selected.
		assertTrue(detail.isFinishing());
		FastOrderActivity order = startNext(FastOrderActivity.class);
		assertEquals("Sanlitun (24 hours)|010-64700002|19 Sanlitun Road, Chaoyang", String.join("|",
				text(order, R.id.nameText), text(order, R.id.phoneText), text(order, R.id.addressText)));
		assertTrue(((RadioButton) order.findViewById(R.id.pickRadio)).isChecked());
	}

	private StoreActivity openStores(double latitude, double longitude) {
		// Latitude 0 means no fix. A fix is set before the finder opens so it is there from the
		// start.
		if (latitude != 0) {
			locate(latitude, longitude);
		}
		Activity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		main.findViewById(R.id.storeFrame).performClick();
		StoreActivity stores = startNext(StoreActivity.class);
		// Clearing leaves no screen for later getNextStartedActivity calls to find, as the
		// distance-filter test relies on.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();// the splash
		// Tests tap the label, so they wait until it has a listener.
		waitUntil(() -> stores.findViewById(R.id.spinner).hasOnClickListeners());
		return stores;
	}

	/** The device's location; a running location client hears of it. */
	private static void locate(double latitude, double longitude) {
		// Stamped with the current time; unlike locate in AddAddressTest this does not idle, so
		// callers wait afterwards.
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).simulateLocation(location);
	}

	/** Taps the filter label, then the filter's row, and hands its answer back; returns the rows offered. */
	private String pick(StoreActivity stores, View spinner, int row) {
		spinner.performClick();
		// The intent the label started is consumed and used to build the filter screen.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		StoreFilterActivity filter = Robolectric.buildActivity(StoreFilterActivity.class, intent).setup().get();
		ListView list = filter.findViewById(R.id.listView);
		ArrayList<String> offered = new ArrayList<String>();
		// Only rows laid out as children are read.
		for (int i = 0; i < list.getChildCount(); i++) {
			offered.add(((TextView) list.getChildAt(i)).getText().toString());
		}
		list.performItemClick(list.getChildAt(row), row, row);
		// The filter's result is delivered against the intent that started it.
		shadowOf(stores).receiveResult(intent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
		return String.join("|", offered);
	}

	/** The rows under the header, as the list draws them: name and distance, when shown. */
	private static String rows(ListView list) {
		ArrayList<String> rows = new ArrayList<String>();
		// Starts at 1 to skip the header at position 0.
		for (int i = 1; i < list.getCount(); i++) {
			// Each view is built fresh from the adapter, so rows off screen are included.
			View row = list.getAdapter().getView(i, null, list);
			TextView distance = row.findViewById(R.id.distanceText);
			// The distance is appended only when visible; district rows show none.
			rows.add(text(row, R.id.nameText)
					+ (distance.getVisibility() == View.VISIBLE ? " " + distance.getText() : ""));
		}
		return String.join("|", rows);
	}
}
