/*
 * Tests the order settings screen and the one-key reorder from the Home tab against the server,
 * without the cart helpers. Before each test, the default time zone is moved so the device clock
 * reads noon and the cart is cleared; after it, the zone is put back. Screens started by another
 * screen are built from the started intent, and their results are handed back with receiveResult,
 * as the system would. Each jump to a tab is delivered to the single main screen through
 * assertTabShown, and CartKeeper's cart is read to see what each screen saved.
 */
package cn.bralenor.pizza.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.common.Guid;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TimePicker;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import cn.bralenor.pizza.AppTestBase;
import cn.bralenor.pizza.R;
import cn.bralenor.pizza.activity.MainFragmentActivity;
import cn.bralenor.pizza.activity.cart.CartFragment;
import cn.bralenor.pizza.activity.main.FastOrderActivity;
import cn.bralenor.pizza.activity.menu.MenuFragment;
import cn.bralenor.pizza.activity.setting.account.LoginActivity;
import cn.bralenor.pizza.activity.setting.address.MyAddressActivity;
import cn.bralenor.pizza.activity.store.StoreActivity;
import cn.bralenor.pizza.activity.store.StoreDetailActivity;
import cn.bralenor.pizza.app.config.AppConfig;
import cn.bralenor.pizza.entity.Cart;
import cn.bralenor.pizza.utils.CartKeeper;

public class FastOrderTest extends AppTestBase {

	/**
	 * Store ids as text, compared with the cart's storeId through toString.
	 */
	private static final String WANGJING = "c2000000-0000-4000-8000-000000000001", SANLITUN = "c2000000-0000-4000-8000-000000000002";

	/**
	 * Captured when the test instance is created, before noon() changes it, so restoreZone can put
	 * it back.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	/** The device's clock reads noon, inside the shop's hours for "now". */
	@Before
	public void noon() {
		// The offset is 12 minus the UTC hour. At 03:40 UTC it is +9, so local time is 12:40; at
		// 20:40 UTC it is −8. The minutes stay as they are, so local time is always between 12:00
		// and 12:59.
		TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(12 - ZonedDateTime.now(ZoneOffset.UTC).getHour())));
		CartKeeper.clear();
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	@Test
	public void oneKeyOrderCopiesTheLastOrderIntoTheCartAndOpensTheCartTab() throws Exception {
		ActivityController<MainFragmentActivity> main = Robolectric.buildActivity(MainFragmentActivity.class).setup();
		String userId = logIn(main.get());
		// Creates and places an order for two of one product at Sanlitun through the shop API, so
		// the fast order screen has a last order to show.
		JSONObject order = new JSONObject(shop("Orders/" + userId + "/CreateOrder", "{\"StoreId\":\"" + SANLITUN + "\","
				+ "\"DeliverMethod\":0,\"OrderNow\":true,\"PayMethod\":0,\"Products\":[{\"ProductId\":\"a8000000-0000-4000-8000-000000000001\",\"Quantity\":2}]}"));
		shop("Orders/" + userId + "/PlaceOrder/" + order.getString("OrderId"), "{\"PayMethod\":0}");

		main.get().findViewById(R.id.fastFrame).performClick();
		FastOrderActivity fast = startNext(FastOrderActivity.class);
		ListView list = (ListView) fast.findViewById(R.id.listView);
		// Waits until the list has three entries and the chosen-store frame shows. Entry 1 is the
		// ordered product.
		waitUntil(() -> list.getAdapter().getCount() == 3 && fast.findViewById(R.id.choosedHowFrame).isShown());
		assertEquals("Demo", text(fast, R.id.nameText));
		assertEquals("Spaghetti Bolognese", text(list.getChildAt(1), R.id.nameText));
		assertEquals("2", text(list.getChildAt(1), R.id.countText));

		// One-key order copies the last order's product and store into the cart, then jumps to the
		// Cart tab.
		fast.findViewById(R.id.OneKeyOrder).performClick();
		Cart cart = CartKeeper.getCart();
		assertEquals(1, cart.products.size());
		assertEquals(2, cart.products.get(0).count);
		assertEquals(SANLITUN, cart.storeId.toString());
		assertTabShown(main, shadowOf(fast).getNextStartedActivity(), R.id.radio4, CartFragment.class);
	}

	@Test
	public void settingsKeepThePickupStoreChosenInTheStoreListAndABookedTimeThenOpenTheMenu() {
		ActivityController<MainFragmentActivity> main = Robolectric.buildActivity(MainFragmentActivity.class).setup();
		// Built with the intent used when no store is chosen, which brings up the toast asking for
		// a choice.
		FastOrderActivity settings = Robolectric.buildActivity(FastOrderActivity.class, asTheMenuOpensIt()).setup().get();
		assertEquals("Please choose a delivery address or a pickup shop first", lastToast());
		((RadioButton) settings.findViewById(R.id.pickRadio)).setChecked(true);
		// With pick-up checked, tapping the empty choice frame starts the store list. That intent
		// is kept so the result can be handed back against it.
		settings.findViewById(R.id.unchooseHowFrame).performClick();
		Intent choose = shadowOf(settings).getNextStartedActivity();
		StoreActivity stores = Robolectric.buildActivity(StoreActivity.class, choose).setup().get();
		stores.findViewById(R.id.radio1).performClick();
		ListView list = (ListView) stores.findViewById(R.id.listView);
		waitUntil(() -> list.getChildCount() > 2);
		// Taps the third row, once the list has more than two.
		list.performItemClick(list.getChildAt(2), 2, 2);
		assertTrue(stores.isFinishing());
		Intent detailIntent = shadowOf(stores).getNextStartedActivity();
		// The store list finishes and starts the detail with FORWARD_RESULT, so the detail's
		// result goes to the screen that asked the store list.
		assertTrue((detailIntent.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
		StoreDetailActivity detail = Robolectric.buildActivity(StoreDetailActivity.class, detailIntent).setup().get();
		detail.findViewById(R.id.iWantPickBtn).performClick();
		assertTrue(detail.isFinishing());
		// The system hands the forwarded result to the screen that asked for the store.
		shadowOf(settings).receiveResult(choose, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		assertEquals("Sanlitun (24 hours)", text(settings, R.id.nameText));

		((RadioButton) settings.findViewById(R.id.reservationRadio)).setChecked(true);
		settings.findViewById(R.id.timeText).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		((DatePicker) dialog.findViewById(R.id.datePicker)).updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH),
				tomorrow.get(Calendar.DAY_OF_MONTH));
		((TimePicker) dialog.findViewById(R.id.timePicker)).setHour(12);
		((TimePicker) dialog.findViewById(R.id.timePicker)).setMinute(0);
		// Dismissing the dialog puts the picked date and time on the screen.
		dialog.dismiss();
		// %tF formats the date as yyyy-MM-dd, and the fixed 12:00 follows it.
		String booked = String.format("%tF 12:00", tomorrow);
		assertEquals(booked, text(settings, R.id.timeText));

		// Saving keeps the store, pick-up, booking and time in the cart, finishes the screen, and
		// jumps to the Menu tab.
		settings.findViewById(R.id.textRightBtn).performClick();
		assertTrue(settings.isFinishing());
		Cart cart = CartKeeper.getCart();
		assertEquals(SANLITUN, cart.storeId.toString());
		assertTrue(cart.bySelf);
		assertFalse(cart.orderNow);
		assertEquals(booked, cart.orderTime);
		assertTabShown(main, shadowOf(settings).getNextStartedActivity(), R.id.radio2, MenuFragment.class);
	}

	@Test
	public void settingsOpenedFromCheckoutKeepTheAddressChosenInMyAddressesAndReturn() throws Exception {
		String userId = logIn(Robolectric.buildActivity(MainFragmentActivity.class).setup().get());
		// Creates an address for the logged-in user, tied to the Wangjing store, so My addresses
		// lists it.
		shop("users/" + userId + "/AddressList/Create", "{\"CityId\":\"8f3c2a10-5d1e-4b7a-9c01-000000000001\",\"StoreId\":\"" + WANGJING
				+ "\",\"Sku\":\"朝阳区-望京花园(望京)\",\"Address\":\"8号楼\",\"RecipientName\":\"Ann\",\"RecipientPhone\":\"13900000000\"}");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FastOrderActivity.class);
		intent.putExtra("hasAddress", false);
		// With needJumpToMenu false, saving ends with RESULT_OK and no jump to the main screen, as
		// checked below.
		intent.putExtra("needJumpToMenu", false);
		FastOrderActivity settings = Robolectric.buildActivity(FastOrderActivity.class, intent).setup().get();
		waitUntil(() -> settings.findViewById(R.id.choosedHowFrame).isShown());
		settings.findViewById(R.id.choosedHowFrame).performClick();
		Intent choose = shadowOf(settings).getNextStartedActivity();
		assertEquals(MyAddressActivity.class.getName(), choose.getComponent().getClassName());
		MyAddressActivity addresses = Robolectric.buildActivity(MyAddressActivity.class, choose).setup().get();
		ListView list = (ListView) addresses.findViewById(R.id.listView);
		// Three children once loaded. The new address is at position 1, and tapping it sets the
		// result handed back next.
		waitUntil(() -> list.getChildCount() == 3);
		list.performItemClick(list.getChildAt(1), 1, 1);
		shadowOf(settings).receiveResult(choose, shadowOf(addresses).getResultCode(), shadowOf(addresses).getResultIntent());
		assertEquals("Ann", text(settings, R.id.nameText));

		settings.findViewById(R.id.textRightBtn).performClick();
		assertTrue(settings.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
		Intent next = shadowOf(settings).getNextStartedActivity();
		assertFalse(next != null && MainFragmentActivity.class.getName().equals(next.getComponent().getClassName()));
		Cart cart = CartKeeper.getCart();
		// The cart takes the address's store, its address line, delivery and order now.
		assertEquals(WANGJING, cart.storeId.toString());
		assertEquals("8号楼", cart.address);
		assertFalse(cart.bySelf);
		assertTrue(cart.orderNow);
	}

	@Test
	public void settingsRefuseAPickupWithNoStoreOrABookingTooSoonAndBackAsksBeforeDroppingThem() {
		FastOrderActivity settings = Robolectric.buildActivity(FastOrderActivity.class, asTheMenuOpensIt()).setup().get();
		((RadioButton) settings.findViewById(R.id.pickRadio)).setChecked(true);
		// Pick-up with no store is refused with a toast.
		settings.findViewById(R.id.textRightBtn).performClick();
		assertEquals("Please choose a shop for pickup", lastToast());

		((RadioButton) settings.findViewById(R.id.sendRadio)).setChecked(true);
		((RadioButton) settings.findViewById(R.id.reservationRadio)).setChecked(true);
		settings.findViewById(R.id.timeText).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		Calendar soon = Calendar.getInstance();
		// Ten minutes ahead of the noon clock stays on the same day, so 12:40 becomes 12:50, yet
		// it is under the 30-minute minimum.
		soon.add(Calendar.MINUTE, 10);
		((TimePicker) dialog.findViewById(R.id.timePicker)).setHour(soon.get(Calendar.HOUR_OF_DAY));
		((TimePicker) dialog.findViewById(R.id.timePicker)).setMinute(soon.get(Calendar.MINUTE));
		dialog.dismiss();
		idle(0);
		assertEquals("Please book delivery at least 30 minutes ahead", lastToast());
		// Saving is still refused, so the screen stays open.
		settings.findViewById(R.id.textRightBtn).performClick();
		assertFalse(settings.isFinishing());

		settings.onBackPressed();
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Your settings are not saved. Leave anyway?", shadowOf(ask).getMessage().toString());
		// The neutral button keeps the screen open. Only the positive button leaves, and leaving
		// saves nothing: the cart has no store and stays on order now.
		ask.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idle(0);
		assertFalse(settings.isFinishing());
		settings.onBackPressed();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
		assertTrue(settings.isFinishing());
		assertTrue(Guid.isNullOrEmpty(CartKeeper.getCart().storeId));
		assertTrue(CartKeeper.getCart().orderNow);
	}

	/** The intent the Menu's add-to-cart (and the Cart tab) builds when no store is chosen yet. */
	private static Intent asTheMenuOpensIt() {
		return new Intent(RuntimeEnvironment.getApplication(), FastOrderActivity.class).putExtra("hasAddress", false);
	}

	/** Logs the seeded user in from the Home tab, as a user does; answers the user's id. */
	private static String logIn(MainFragmentActivity main) {
		main.findViewById(R.id.accountFrame).performClick();
		LoginActivity login = startNext(LoginActivity.class);
		logInDemo(login);
		// The user id is read from the saved config, and the shop paths are built from it.
		return AppConfig.getUserId(login).toString();
	}

	/** Hands a jump to a tab to the single main screen, as the system does, and checks the tab shown. */
	private static void assertTabShown(ActivityController<MainFragmentActivity> main, Intent jump, int tabId, Class<?> screen) {
		assertEquals(tabId, jump.getIntExtra("tabId", 0));
		// CLEAR_TOP brings the running main screen forward, which then gets the intent through
		// onNewIntent; main.newIntent delivers it that way here.
		assertTrue((jump.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		main.newIntent(jump);
		idle(0);
		assertTrue(screen.isInstance(main.get().getCurrentFragment()));
	}

	private String shop(String path, String json) throws Exception {
		// Posts under /ShopWS/ and returns the response text, which the first test parses as JSON.
		return post("/ShopWS/" + path, json);
	}
}
