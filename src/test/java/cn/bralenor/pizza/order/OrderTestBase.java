/*
 * Shared setup and helpers for the order tests. Before every test the server's clock and settings
 * are set through its admin endpoints. logIn brings the main screen to the Me tab logged in and
 * keeps its controller in main, and order creates orders directly on the server. The list helpers
 * work on a PullToRefreshListView, whose adapter positions include its header views, so rows, row
 * and tapRow all offset by the header count.
 */
package cn.bralenor.pizza.order;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;


import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import cn.bralenor.pizza.AppTestBase;
import cn.bralenor.pizza.R;
import cn.bralenor.pizza.activity.MainFragmentActivity;
import cn.bralenor.pizza.activity.setting.account.LoginActivity;

/** The orders' tests: the seeded user logged in on the Me tab, and orders made through the server's own endpoints. */
public abstract class OrderTestBase extends AppTestBase {

	/** The seeded user demo@example.com (stubs/server/data.json). */
	static final String USER = "d1000000-0000-4000-8000-000000000001";

	/**
	 * Set by logIn; null until a test calls it.
	 */
	protected ActivityController<MainFragmentActivity> main;

	@Before
	public void openShop() throws Exception {
		// Noon, when the store takes orders; online payment on.
		admin("Clock", "{\"Now\":\"2024-05-01 12:00\"}");
		admin("Settings", "{\"EPayment\":true}");
	}

	/** Launches the app, logs in from the Me tab and comes back to it. */
	protected MainFragmentActivity logIn() {
		main = Robolectric.buildActivity(MainFragmentActivity.class).setup();
		main.get().findViewById(R.id.radio5).performClick();
		idle(0);
		main.get().findViewById(R.id.loginBtn).performClick();
		// The main screen is paused before login starts and resumed after it closes, so it passes
		// through onResume as it would on coming back.
		main.pause();
		LoginActivity login = startNext(LoginActivity.class);
		logInDemo(login);
		main.resume();
		return main.get();
	}

	/**
	 * Two pastas for pickup at the Wangjing store, ordered as checkout does: CreateOrder, then (cash)
	 * PlaceOrder; an online order is left unpaid. Returns the order's id.
	 */
	protected String order(boolean online) throws Exception {
		// PayMethod is 1 for an online order and 0 for cash; only a cash order is then placed.
		JSONObject created = postJson("/ShopWS/Orders/" + USER + "/CreateOrder",
				"{\"StoreId\":\"c2000000-0000-4000-8000-000000000001\",\"DeliverMethod\":0,\"OrderNow\":true,"
						+ "\"Products\":[{\"ProductId\":\"a8000000-0000-4000-8000-000000000001\",\"Quantity\":2}],"
						+ "\"PayMethod\":" + (online ? 1 : 0) + "}");
		String id = created.getString("OrderId");
		if (!online) {
			postJson("/ShopWS/Orders/" + USER + "/PlaceOrder/" + id, "{\"OrderId\":\"" + id + "\",\"PayMethod\":0}");
		}
		return id;
	}

	protected JSONObject admin(String path, String body) throws Exception {
		return postJson("/Admin/" + path, body);
	}

	private JSONObject postJson(String path, String body) throws Exception {
		// The answer must be a JSON object, or the JSONObject constructor throws.
		return new JSONObject(post(path, body));
	}

	/** Drags the list down from its top (or up from its end) past the refresh point, lets go and waits for the answer. */
	protected static void pull(PullToRefreshListView list, boolean down) {
		long t = SystemClock.uptimeMillis();
		// A pull down starts at y 50 and moves 30 per step, reaching 50 + 18 × 30 = 590; a pull up
		// starts at 400 and ends at 400 − 540 = −140.
		int from = down ? 50 : 400, step = down ? 30 : -30;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
		// All events share the time t; eighteen moves carry the drag past the refresh point before
		// the release.
		for (int i = 1; i <= 18; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, from + i * step, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, from + 18 * step, 0));
		advance(1000);
		// The helper returns only once the list has stopped refreshing, so callers can read the
		// new rows right away.
		waitUntil(() -> !list.isRefreshing());
	}

	/** The number of orders the list shows (without the pull-to-refresh header and footer). */
	protected static int rows(PullToRefreshListView list) {
		ListView view = list.getRefreshableView();
		// For example, a count of 12 with one header and one footer leaves 10 orders.
		return view.getCount() - view.getHeaderViewsCount() - view.getFooterViewsCount();
	}

	/** The row of the n-th order (from 0), as laid out on screen. */
	protected static View row(PullToRefreshListView list, int n) {
		ListView view = list.getRefreshableView();
		// getChildAt indexes laid-out children only: with one header and the fifth position first
		// visible, order 11 is child 1 + 11 − 5 = 7, and an order off screen gives null.
		return view.getChildAt(view.getHeaderViewsCount() + n - view.getFirstVisiblePosition());
	}

	/** Taps the n-th order (from 0). */
	protected static void tapRow(PullToRefreshListView list, int n) {
		ListView view = list.getRefreshableView();
		// performItemClick takes the adapter position, which counts the header views too.
		int position = view.getHeaderViewsCount() + n;
		view.performItemClick(row(list, n), position, view.getItemIdAtPosition(position));
	}
}
