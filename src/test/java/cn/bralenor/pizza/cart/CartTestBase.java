/*
 * Shared steps for the cart tests. The static helpers fill CartKeeper with items, a store, an
 * address and a booking time taken from the server's own lists. The instance helpers launch the
 * main screen, open the Cart tab, read its rows and drive the screens and dialogs it opens.
 * openForResult records who opened each screen, so returnFrom can hand the result back, and the
 * two must be called in that order. Most helpers end by idling or waiting, so the next step sees
 * the UI after its background work.
 */
package cn.bralenor.pizza.cart;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import cn.bralenor.pizza.AppTestBase;
import cn.bralenor.pizza.R;
import cn.bralenor.pizza.activity.MainFragmentActivity;
import cn.bralenor.pizza.activity.cart.EcouponActivity;
import cn.bralenor.pizza.activity.setting.account.LoginActivity;
import cn.bralenor.pizza.app.DominosApp;
import cn.bralenor.pizza.app.config.AppConfig;
import cn.bralenor.pizza.app.config.Guids;
import cn.bralenor.pizza.entity.Food;
import cn.bralenor.pizza.entity.FoodCategory;
import cn.bralenor.pizza.entity.Pizza;
import cn.bralenor.pizza.entity.Store;
import cn.bralenor.pizza.invokeitems.address.DefaultAddressInvokeItem;
import cn.bralenor.pizza.invokeitems.menu.OthersListInvokeItem;
import cn.bralenor.pizza.invokeitems.menu.PizzaDetailInvokeItem;
import cn.bralenor.pizza.invokeitems.menu.PizzaListInvokeItem;
import cn.bralenor.pizza.invokeitems.store.AllStoreListInvokeItem;
import cn.bralenor.pizza.utils.CartKeeper;
import cn.bralenor.pizza.utils.LanguageUtils;

/**
 * Fills the cart and the order settings through the app's own calls (as the menu and the order settings
 * do), opens the Cart tab and follows the screens it starts. A tall screen shows every cart row; at xhdpi
 * a row can be swiped open.
 */
@Config(qualifiers = "w360dp-h1200dp-xhdpi")
public abstract class CartTestBase extends AppTestBase {

	/**
	 * It is compared exactly with the store names the store list returns.
	 */
	protected static final String SANLITUN = "Sanlitun (24 hours)";

	/**
	 * Set by openCart. reopenCart, openForResult with a null opener and the tests all read it, so
	 * openCart must run first.
	 */
	protected MainFragmentActivity main;
	/** For each screen opened for a result: the screen that opened it and the intent, to answer it. */
	private final Map<Activity, Object[]> opened = new HashMap<>();

	/**
	 * The language code sent with the store and menu calls, so the lists match what the screens
	 * would load.
	 */
	private static int lang() {
		return LanguageUtils.getLanguageInvokeCode(RuntimeEnvironment.getApplication());
	}

	/** Saves a reservation for tomorrow at the hour, as the order settings save one. */
	private static void reserveTomorrow(int hour, boolean bySelf) {
		// Tomorrow at the given hour with the minutes at 0, so hour 12 gives tomorrow 12:00.
		// Seconds and milliseconds keep the current clock's values.
		Calendar time = Calendar.getInstance();
		time.add(Calendar.DAY_OF_MONTH, 1);
		time.set(Calendar.HOUR_OF_DAY, hour);
		time.set(Calendar.MINUTE, 0);
		CartKeeper.setOrderTime(time.getTime());
		CartKeeper.setIsBySelf(bySelf);
		CartKeeper.setIsOrderNow(false);
	}

	/** Pick-up at a Beijing store, tomorrow at the hour. */
	protected static void pickUpAt(String storeName, int hour) {
		reserveTomorrow(hour, true);
		// Every Beijing store with a matching name is set, so with duplicate names the last one
		// wins. With no match, the store already in the cart is kept.
		for (Store store : call(new AllStoreListInvokeItem(Guids.City.CITY_BJ, lang())).getOutPut()) {
			if (store.name.equals(storeName)) {
				CartKeeper.setStore(store);
			}
		}
	}

	/** Delivery to the logged-in user's default address, tomorrow at noon. */
	protected static void deliverHome() {
		reserveTomorrow(12, false);
		// A user must be logged in first, because the default address is looked up by the saved
		// user id.
		CartKeeper.setAddress(call(new DefaultAddressInvokeItem(AppConfig.getUserId(DominosApp.getInstance()),
				Guids.City.CITY_BJ)).getOutPut().address);
	}

	/** Adds a drink or dessert, as the menu's count dialog does. */
	protected static void addDrink(String name, int count) {
		// Every drinks-and-desserts category is searched, so a name listed in two categories is
		// added twice.
		for (FoodCategory category : call(new OthersListInvokeItem(Guids.Menu.DRINKS_DESSERT, lang())).getOutPut()) {
			for (Food food : category.foods) {
				if (food.name.equals(name)) {
					// The count is set on the clone, not on the food from the list, before the
					// clone goes into the cart under the topTab5 id.
					Food chosen = food.clone();
					chosen.count = count;
					CartKeeper.addOtherFood(R.id.topTab5, chosen);
				}
			}
		}
	}

	/** Adds a pizza in its first size and crust, as the pizza screen does. */
	protected static void addPizza(String name) {
		for (FoodCategory category : call(new PizzaListInvokeItem(lang())).getOutPut()) {
			for (Food food : category.foods) {
				if (food.name.equals(name)) {
					// The matched food is cast to Pizza, so a name that matches a food that is not
					// a pizza throws ClassCastException. Sizes, toppings and sauces are copied
					// from the detail call onto the listed pizza before it is added.
					Pizza pizza = (Pizza) food;
					Pizza detail = call(new PizzaDetailInvokeItem(pizza.id, lang())).getOutPut();
					pizza.sizes = detail.sizes;
					pizza.baseToppings = detail.baseToppings;
					pizza.sauces = detail.sauces;
					pizza.sauceId = detail.sauceId;
					pizza.count = 1;
					CartKeeper.addPizza(pizza);
				}
			}
		}
	}

	/** Logs in as the seeded user on the login screen (a new one when null). */
	protected static void logIn(Activity login) {
		login = login != null ? login : Robolectric.buildActivity(LoginActivity.class).setup().get();
		logInDemo(login);
	}

	/** POSTs a JSON body to one of the stand-in server's admin paths. */
	protected void admin(String path, String json) throws Exception {
		// The admin base is the shop URL with "/ShopWS" replaced by "/Admin/", so the path
		// "Settings" posts to …/Admin/Settings.
		HttpURLConnection c = (HttpURLConnection) new URL(server.shopUrl().replace("/ShopWS", "/Admin/") + path).openConnection();
		c.setDoOutput(true);
		c.setRequestMethod("POST");
		try (OutputStream out = c.getOutputStream()) {
			out.write(json.getBytes(StandardCharsets.UTF_8));
		}
		// Reading the response code sends the request, and any code other than 200 fails the test.
		assertEquals(200, c.getResponseCode());
	}

	/** Launches the app and opens the Cart tab, once the server has checked the cart. */
	protected View openCart() {
		main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		// Drops the activities the launch started, so later startNext calls see only those the
		// cart starts.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		return reopenCart();
	}

	/** Taps the Cart tab again: a new cart tab reads the cart and its settings afresh. */
	protected View reopenCart() {
		main.findViewById(R.id.radio4).performClick();
		// The idle lets the tab's fragment transaction run, so getCurrentFragment returns the new
		// cart tab.
		idle(10);
		View cart = main.getCurrentFragment().getView();
		waitChecked(cart);
		return cart;
	}

	protected static void waitChecked(View cart) {
		// The loading view is hidden once the cart check answers. The idle afterwards lets the
		// list redraw with the result.
		waitUntil(() -> cart.findViewById(R.id.loading).getVisibility() == View.GONE);
		idle(10);
	}

	/** The cart's rows as "name xcount ¥line total". */
	protected static List<String> rows(View cart) {
		ListView list = (ListView) cart.findViewById(R.id.listView);
		List<String> rows = new ArrayList<>();
		// Footer views are left out of the count, so only cart rows are read. Each row is built
		// fresh from the adapter, so rows off screen are read too.
		for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows.add(text(row, R.id.nameText) + " x" + text(row, R.id.countText) + " " + text(row, R.id.finalPriceText));
		}
		return rows;
	}

	protected static View row(View cart, int position) {
		// getChildAt counts laid-out children, so the position matches the adapter only while the
		// list is unscrolled and the row is on screen.
		return ((ListView) cart.findViewById(R.id.listView)).getChildAt(position);
	}

	/** Swipes a cart row to the left, as a finger would, and taps the delete button it uncovers. */
	protected static void swipeAndDelete(View row) {
		View scroll = row.findViewById(R.id.scrollView);
		long t = SystemClock.uptimeMillis();
		// Down at x 400, then moves left in 20 px steps from 380 to 100 (15 moves) with event
		// times t+20 to t+300, then up at 100 at t+400: a 300 px drag over 400 ms.
		scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 20, 0));
		for (int x = 380; x >= 100; x -= 20) {
			scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 400 - x, MotionEvent.ACTION_MOVE, x, 20, 0));
		}
		scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 100, 20, 0));
		// The delete button is tapped only after the scroll view reports itself open.
		assertEquals(true, ((cn.bralenor.pizza.view.HorizontalScrollToDeleteView) scroll).isOpen());
		row.findViewById(R.id.deleteBtn).performClick();
	}

	/** Waits until the given screen (main when null) starts one of this type for a result, and builds it. */
	protected <T extends Activity> T openForResult(Activity from, Class<T> type) {
		Activity opener = from == null ? main : from;
		Intent[] started = new Intent[1];
		waitUntil(() -> {
			// Each poll takes the next started intent off the opener. Intents for other types are
			// dropped, and once a match is held, polling takes no more.
			ShadowActivity.IntentForResult next = started[0] == null ? shadowOf(opener).getNextStartedActivityForResult() : null;
			if (next != null && next.intent.getComponent().getClassName().equals(type.getName())) {
				started[0] = next.intent;
			}
			return started[0] != null;
		});
		Intent intent = started[0];
		// The screen is built from the same intent the opener started, so it gets that intent's
		// extras.
		T screen = Robolectric.buildActivity(type, intent).setup().get();
		// Keeps the opener and the intent, which returnFrom needs to deliver the result.
		opened.put(screen, new Object[] { opener, intent });
		return screen;
	}

	/** Hands the finished screen's result to the screen that opened it. */
	protected void returnFrom(Activity done) {
		Object[] by = opened.get(done);
		// receiveResult finds the request that started this intent, and the idle lets the opener
		// act on the result. A screen not built by openForResult has no entry, so by is null and
		// this line throws NullPointerException.
		shadowOf((Activity) by[0]).receiveResult((Intent) by[1], shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
		idle(10);
	}

	protected static AlertDialog dialog() {
		// The latest dialog shown, cast to AlertDialog.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	protected static String message() {
		return shadowOf(dialog()).getMessage().toString();
	}

	/** Waits for a dialog whose message starts so (a progress dialog may show first). */
	protected static void waitForMessage(String start) {
		// The isShowing check keeps an earlier, dismissed dialog with the same text from matching.
		waitUntil(() -> dialog() != null && dialog().isShowing() && message().startsWith(start));
	}

	protected static void press(int button) {
		dialog().getButton(button).performClick();
		idle(10);
	}

	/** Opens the e-coupon screen from the cart. */
	protected EcouponActivity openEcoupons(View cart) {
		cart.findViewById(R.id.ecouponsBtn).performClick();
		return openForResult(null, EcouponActivity.class);
	}

	/** Types a code and verifies it; answers once the server has checked it. */
	protected static void verify(Activity ecoupons, String code) {
		TextView edit = (TextView) ecoupons.findViewById(R.id.nameEdit);
		edit.setText(code);
		// The field gets focus as a tap on it would give it.
		shadowOf(ecoupons).setCurrentFocus(edit);
		// The latest dialog before the tap, so a dialog the check shows can be told apart from an
		// older one.
		Dialog before = ShadowDialog.getLatestDialog();
		ecoupons.findViewById(R.id.verifyBtn).performClick();
		// Ends when the button is enabled again, which is how a refusal ends with a toast, or when
		// a new dialog appears, such as the confirmation.
		waitUntil(() -> ecoupons.findViewById(R.id.verifyBtn).isEnabled() || ShadowDialog.getLatestDialog() != before);
	}

	/** Verifies a good code, confirms it and waits for the exchange. */
	protected static void redeem(Activity ecoupons, String code) {
		verify(ecoupons, code);
		// Accepts the confirmation that verify left open. The button is enabled again once the
		// exchange answers, whether it added the coupon or refused it with a toast.
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> ecoupons.findViewById(R.id.verifyBtn).isEnabled());
	}
}
