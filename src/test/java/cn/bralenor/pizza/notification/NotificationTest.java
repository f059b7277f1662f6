/*
 * Checks end to end that an order's status change made on the server ends up as a system
 * notification, and only while the app is in the background, logged in and has notifications
 * switched on. Each test logs in and starts the notification service through launchAndLogIn,
 * places an order with the app's own invoke items, then has the store advance it with nextStatus.
 * The service is driven by hand: tick replays its pending alarm into it, foreground fakes the
 * running-task list, and pending asks the server how many notifications it still holds. startId
 * rises with every startCommand, so no two deliveries share an id.
 */
package cn.bralenor.pizza.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.common.Guid;
import android.content.ComponentName;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import cn.bralenor.pizza.AppTestBase;
import cn.bralenor.pizza.R;
import cn.bralenor.pizza.activity.MainFragmentActivity;
import cn.bralenor.pizza.activity.setting.account.LoginActivity;
import cn.bralenor.pizza.app.DominosApp;
import cn.bralenor.pizza.app.config.AppConfig;
import cn.bralenor.pizza.entity.Cart;
import cn.bralenor.pizza.entity.CheckOrderResult;
import cn.bralenor.pizza.entity.Food;
import cn.bralenor.pizza.entity.Invoice;
import cn.bralenor.pizza.entity.UpdateOrderEntity;
import cn.bralenor.pizza.invokeitems.order.CreateOrderInvokeItem;
import cn.bralenor.pizza.invokeitems.order.PlaceOrderInvokeItem;

public class NotificationTest extends AppTestBase {

	/**
	 * Five minutes in milliseconds, the step each test passes to advance after a status change
	 * before looking for its effect.
	 */
	private static final long POLL = 5 * 60 * 1000;

	private final Application app = RuntimeEnvironment.getApplication();
	private ActivityController<MainFragmentActivity> main;
	private ServiceController<NotificationService> service;
	private int startId;

	/**
	 * Launches the app, logs the seeded user in on the Me tab, and starts the service as the app does; with no
	 * task on top, the app counts as in the background.
	 */
	private void launchAndLogIn() {
		main = Robolectric.buildActivity(MainFragmentActivity.class).setup();
		main.get().findViewById(R.id.radio5).performClick();
		idle(0);
		main.get().findViewById(R.id.loginBtn).performClick();
		LoginActivity login = startNext(LoginActivity.class);
		logInDemo(login);
		// Pausing and resuming the main screen takes it through onResume again, as when the login
		// screen closes over it.
		main.pause().resume();
		// Robolectric runs no started service by itself, so the controller is built from the
		// intent the app recorded as started, and the service gets the same intent the app sent.
		service = Robolectric.buildService(NotificationService.class, shadowOf(app).getNextStartedService()).create();
		service.startCommand(0, ++startId);
	}

	/** Orders a cola for pick-up, paid on delivery, through the app's order items; returns its id and number. */
	private String[] placeOrder() {
		Cart cart = new Cart();
		cart.storeId = Guid.parse("c2000000-0000-4000-8000-000000000002");
		cart.orderNow = true;
		cart.invoice = new Invoice();
		Food cola = new Food();
		cola.id = Guid.parse("a8000000-0000-4000-8000-000000000021");
		cola.count = 1;
		CheckOrderResult check = new CheckOrderResult();
		check.products.add(cola);
		CreateOrderInvokeItem create = new CreateOrderInvokeItem(AppConfig.getUserId(app), check, cart, 0);
		DominosApp.getDominosEngine().invokeAsync(create, 3, false, null);
		// invokeAsync returns before the answer arrives, so the output is polled; code 0 is the
		// success this helper requires before placing the order.
		waitUntil(() -> create.getOutput() != null);
		assertEquals(0, create.getOutput().code);
		UpdateOrderEntity cash = new UpdateOrderEntity();
		cash.setPaymentFinishTime(new Date());
		// The order id comes from CreateOrder's output, so the two calls must run in this order;
		// the cash entity carries only a payment finish time.
		PlaceOrderInvokeItem place = new PlaceOrderInvokeItem(AppConfig.getUserId(app), create.getOutput().orderId, cash);
		DominosApp.getDominosEngine().invokeAsync(place, 3, false, null);
		waitUntil(() -> place.getOutput() != null);
		assertEquals(0, place.getOutput().code);
		return new String[] { create.getOutput().orderId, create.getOutput().orderNo };
	}

	/** The store moves the order on; answers how many installations were notified. */
	private String nextStatus(String orderId) throws Exception {
		// The admin answer is cut down to the digits after "Notified":, so a body such as
		// {"Notified":1} yields "1"; a body without that field comes back whole and equals neither
		// "0" nor "1".
		return post("/Admin/Orders/" + orderId + "/NextStatus", "").replaceAll(".*\"Notified\":(\\d+).*", "$1");
	}

	/** The alarm's tick, as the system delivers it. */
	private void tick() {
		AlarmManager alarms = (AlarmManager) app.getSystemService(AlarmManager.class);
		// peekNextScheduledAlarm gives the next alarm the service has set, and its PendingIntent's
		// saved intent is started into the same service, so the service must have scheduled an
		// alarm before any tick.
		service.withIntent(shadowOf(shadowOf(alarms).peekNextScheduledAlarm().operation).getSavedIntent())
				.startCommand(0, ++startId);
	}

	private void foreground(boolean top) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		// A single task is reported: its top is the app's main screen when top is true, otherwise
		// another package's home screen.
		task.topActivity = top ? new ComponentName(app, MainFragmentActivity.class) : new ComponentName("com.other", "com.other.Home");
		shadowOf((ActivityManager) app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
	}

	private List<Notification> shown() {
		return shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getAllNotifications();
	}

	/** The notifications the server still holds for this installation. */
	private int pending() {
		NotificationQueryInvokeItem query = new NotificationQueryInvokeItem();
		DominosApp.getNotificationHttpEngine().invokeAsync(query, 3, false, null);
		waitUntil(() -> query.getOutput() != null);
		return query.getOutput().size();
	}

	@Test
	public void anOrderStatusChangeReachesThePhoneInTheBackgroundAndTheForegroundClearsTheQueue() throws Exception {
		launchAndLogIn();
		String[] order = placeOrder();
		assertEquals("1", nextStatus(order[0]));
		advance(POLL);
		waitUntil(() -> shown().size() == 1);
		Notification notification = shown().get(0);
		assertEquals(app.getString(R.string.app_name), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertTrue(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains(order[1]));
		assertEquals(MainFragmentActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		// The server's queue must empty once the notification has been shown.
		waitUntil(() -> pending() == 0);

		foreground(true);
		// With the app on top, this tick runs while the app counts as in the foreground.
		tick();
		assertEquals("1", nextStatus(order[0]));
		advance(POLL);
		// Absence can't be awaited, so a fixed idle gives the service room to act; still one
		// notification shown and one entry pending shows that nothing was shown or taken off the
		// server in the foreground.
		idle(200);
		assertEquals(1, shown().size());
		assertEquals(1, pending());
		foreground(false);
		// Back in the background, this tick must take the held notification off the server.
		tick();
		waitUntil(() -> pending() == 0);
		// The clear's answer reaches the service too, before the next tick.
		idle(300);

		tick();
		assertEquals("1", nextStatus(order[0]));
		advance(POLL);
		// The third change, after a fresh tick in the background, must add a second notification.
		waitUntil(() -> shown().size() == 2);
	}

	@Test
	public void noneReachesThePhoneWithTheSwitchOffOrAfterLogout() throws Exception {
		launchAndLogIn();
		String[] order = placeOrder();
		// Tapping the switch on the Me tab turns notifications off, as the stored setting
		// confirms.
		main.get().findViewById(R.id.notifySwitch).performClick();
		assertFalse(AppConfig.getNotifiSwitch(app));
		assertEquals("1", nextStatus(order[0]));
		advance(POLL);
		// The server still notifies this installation and its queue is drained, yet nothing may be
		// shown.
		waitUntil(() -> pending() == 0);
		assertTrue(shown().isEmpty());

		main.get().findViewById(R.id.logoutBtn).performClick();
		// Each try posts NextStatus again and moves the order one more step, until after logout
		// the server reports no installation to notify; the checked exception from nextStatus is
		// rethrown unchecked inside the lambda.
		waitUntil(() -> {
			try {
				return nextStatus(order[0]).equals("0");
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
	}
}
