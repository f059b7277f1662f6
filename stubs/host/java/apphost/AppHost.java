// The start's host: stands in for the device. It starts the stand-in server, launches the app's launcher
// activity under Robolectric, performs the steps given, then prints the texts on screen and writes a PNG of it.
// As a phone does, it keeps the task's stack of screens (results, lifecycle, window focus, singleTask and
// CLEAR_TOP), runs the services the app starts and the alarms it sets, and shows the status bar.
package apphost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityThread;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.infrastructure.PlanetService;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import cn.bralenor.pizza.app.config.Urls;
import stubserver.StubServer;

/**
 * Steps, separated by ";" in the system property "steps": "tap ID", "tap ID N" (in row N of the list on
 * screen), "type ID TEXT", "item ID N" (a list's row), "swipe ID [N]", "pull ID", "pullup ID",
 * "location LAT LNG", "back", "home", "front", "restart", "wait" (network and timers), "wait N" (N minutes),
 * "post PATH JSON" (the stand-in server's admin paths; {order} is the newest order's id).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

	/** A screen on the task's stack, and the one its result goes to. */
	private static final class Screen {
		final ActivityController<? extends Activity> controller;
		final Activity activity;
		Screen resultTo;
		int requestCode = -1;
		boolean resumed;
		boolean stopped;

		Screen(ActivityController<? extends Activity> controller) {
			this.controller = controller;
			this.activity = controller.get();
		}
	}

	/** A repeating alarm comes again after a minute at least, as the system has it. */
	private static final long MIN_ALARM_INTERVAL = 60000;

	private final Application app = RuntimeEnvironment.getApplication();
	private final List<Screen> stack = new ArrayList<Screen>();
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
	private final Set<String> notified = new HashSet<String>();
	private StubServer server;
	private boolean background;
	private int startId;

	@Test
	public void run() throws Exception {
		// The native graphics load here, on the main thread, and look up the buffer classes they use, before any
		// of the app's threads decodes a picture: from another thread the lookup can fail and abort the JVM.
		Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
		server = StubServer.start(Integer.getInteger("port", 0), Files.createTempDirectory("stub").toFile());
		Urls.BASE_URL = server.shopUrl();
		Urls.ALIPAY_URL = server.alipayNotifyUrl();
		PlanetService.planetRootUrl = server.planetUrl();
		System.out.println("Stand-in server: " + server.shopUrl() + " " + server.planetUrl());

		try {
			launch();
			for (String step : System.getProperty("steps", "").split(";")) {
				if (step.trim().length() > 0) {
					System.out.println("> " + step.trim());
					step(step.trim());
				}
			}
		} finally {
			print();
			server.stop();
		}
	}

	/** Taps the app's icon in the launcher. */
	private void launch() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		ResolveInfo info = app.getPackageManager().queryIntentActivities(launch, PackageManager.MATCH_ALL).get(0);
		launch.setClassName(info.activityInfo.packageName, info.activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		background = false;
		start(launch, -1);
		step("wait");
	}

	private void step(String step) throws Exception {
		String[] parts = step.split(" ", 3);
		switch (parts[0]) {
		case "tap":
			(parts.length > 2 ? inRow(parts[1], Integer.parseInt(parts[2])) : find(parts[1])).performClick();
			break;
		case "type":
			View field = find(parts[1]);
			field.requestFocus();
			shadowOf(top().activity).setCurrentFocus(field);
			((TextView) field).setText(parts.length > 2 ? parts[2] : "");
			break;
		case "item":
			AdapterView<?> list = list(find(parts[1]));
			int position = Integer.parseInt(parts[2]);
			scrollTo(list, position);
			list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
					list.getItemIdAtPosition(position));
			break;
		case "swipe":
			swipe(parts.length > 2 ? inRow(parts[1], Integer.parseInt(parts[2])) : find(parts[1]));
			break;
		case "pull":
		case "pullup":
			pull((PullToRefreshBase<?>) find(parts[1]), parts[0].equals("pull"));
			break;
		case "location":
			Location location = new Location(LocationManager.NETWORK_PROVIDER);
			location.setLatitude(Double.parseDouble(parts[1]));
			location.setLongitude(Double.parseDouble(parts[2]));
			location.setAccuracy(20);
			location.setTime(ShadowSystem.currentTimeMillis());
			shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location);
			break;
		case "back":
			// Back goes straight to the activity's onBackPressed, so a showing dialog does not get
			// it first, unlike on a phone.
			top().activity.onBackPressed();
			break;
		case "home":
			home();
			break;
		case "front":
			background = false;
			if (stack.isEmpty()) {
				launch();
			} else {
				resume(top());
			}
			break;
		case "restart":
			// The process lives on here: static fields and the services already created keep their
			// state, unlike a phone that starts the app in a new process.
			for (Screen screen : stack) {
				screen.activity.finish();
			}
			background = true;
			closeFinished(null);
			launch();
			break;
		case "post":
			System.out.println("(the stand-in server answers: " + post(parts[1], parts.length > 2 ? parts[2] : "{}") + ")");
			break;
		case "wait":
			if (parts.length > 1) {
				post("/Admin/Clock", "{\"AddMinutes\":" + Integer.parseInt(parts[1]) + "}");
				for (int i = 0; i < Integer.parseInt(parts[1]) * 6; i++) {
					// Only the main looper and the server's clock move, ten seconds at a time; the
					// app's other threads run in real time, 20 ms per step.
					shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
					settle();
					Thread.sleep(20);
				}
			}
			for (int i = 0; i < 30; i++) {
				settle();
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			}
			break;
		default:
			throw new IllegalArgumentException("Unknown step: " + step);
		}
		settle();
	}

	/**
	 * Runs what is due, starts the services and activities the app asked for, fires due alarms and closes the
	 * screens that finished, until nothing more happens; then shows the running tasks and new notifications.
	 */
	private void settle() throws Exception {
		boolean changed = true;
		while (changed) {
			showTasks();
			shadowOf(Looper.getMainLooper()).idle();
			changed = fireAlarms();
			Intent service;
			while ((service = shadowOf(app).getNextStartedService()) != null) {
				startService(service);
				changed = true;
			}
			// The started activities are kept last first.
			List<IntentForResult> started = new ArrayList<IntentForResult>();
			IntentForResult next;
			while ((next = ReflectionHelpers.callInstanceMethod(Shadow.extract(
					((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation()),
					"getNextStartedActivityForResult")) != null) {
				shadowOf(app).getNextStartedActivity();
				started.add(0, next);
			}
			for (IntentForResult each : started) {
				start(each.intent, each.requestCode);
				changed = true;
			}
			changed |= closeFinished(null);
			if (!background && !stack.isEmpty() && shadowOf(top().activity).isTaskMovedToBack()) {
				ReflectionHelpers.setField(shadowOf(top().activity), "isTaskMovedToBack", false);
				home();
				changed = true;
			}
		}
		showTasks();
		for (String line : statusBar()) {
			if (notified.add(line)) {
				System.out.println("(notification: " + line + ")");
			}
		}
	}

	/** The running tasks name the app while one of its screens is in front, else the home screen. */
	private void showTasks() {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		// Only one task is ever listed, where a phone also lists other apps' tasks.
		task.topActivity = background || stack.isEmpty() ? new ComponentName("com.android.launcher", "com.android.launcher.Launcher")
				: top().activity.getComponentName();
		shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
	}

	/**
	 * Starts an activity the way the system does: over the screen in front, which is paused and stopped, or,
	 * for the launcher activity (singleTask) or with CLEAR_TOP, in the instance on the stack.
	 */
	private void start(Intent intent, int requestCode) throws Exception {
		ComponentName component = intent.resolveActivity(app.getPackageManager());
		// Only the app's own activities are built; an intent for another app's activity is printed
		// and dropped, where a phone would open that app.
		if (component == null || !component.getPackageName().equals(app.getPackageName())) {
			System.out.println("(the app asks the system for: " + intent + ")");
			return;
		}
		Screen source = stack.isEmpty() ? null : top();
		Class<? extends Activity> type = Class.forName(component.getClassName()).asSubclass(Activity.class);
		boolean singleTask = app.getPackageManager().getActivityInfo(component, 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TASK;
		Screen existing = null;
		// There is one task and one stack here, so a matching instance is looked for by class
		// alone, and taskAffinity is never read.
		for (Screen screen : stack) {
			if (screen.activity.getClass() == type && !screen.activity.isFinishing()) {
				existing = screen;
			}
		}
		if (existing != null && (singleTask || (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0)) {
			for (Screen above : stack.subList(stack.indexOf(existing) + 1, stack.size())) {
				above.activity.finish();
			}
			if (singleTask || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
				background = false;
				closeFinished(intent);
				return;
			}
			existing.activity.finish();
		}
		Screen screen = new Screen(Robolectric.buildActivity(type, intent));
		if (source != null && requestCode >= 0) {
			screen.resultTo = source;
			screen.requestCode = requestCode;
		} else if (source != null && (intent.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0) {
			screen.resultTo = source.resultTo;
			screen.requestCode = source.requestCode;
			source.resultTo = null;
		}
		if (source != null) {
			pause(source);
		}
		stack.add(screen);
		screen.controller.setup();
		screen.resumed = true;
		screen.controller.windowFocusChanged(true);
		if (source != null) {
			stop(source);
		}
	}

	/**
	 * Closes the screens that finished, top first: the one below comes back to the front, with their results
	 * and the new intent that brought it back, if any.
	 */
	private boolean closeFinished(Intent newIntent) {
		List<Screen> closed = new ArrayList<Screen>();
		for (int i = stack.size() - 1; i >= 0; i--) {
			if (stack.get(i).activity.isFinishing()) {
				closed.add(stack.remove(i));
			}
		}
		if (closed.isEmpty() && newIntent == null) {
			return false;
		}
		for (Screen screen : closed) {
			pause(screen);
		}
		Screen top = stack.isEmpty() ? null : top();
		if (top != null && newIntent != null) {
			pause(top);
		}
		if (top != null && top.stopped && !background) {
			top.controller.restart();
			top.stopped = false;
		}
		for (Screen screen : closed) {
			if (screen.resultTo != null && stack.contains(screen.resultTo)) {
				shadowOf(screen.resultTo.activity).internalCallDispatchActivityResult(null, screen.requestCode,
						shadowOf(screen.activity).getResultCode(), shadowOf(screen.activity).getResultIntent());
			}
		}
		if (top != null && newIntent != null) {
			top.controller.newIntent(newIntent);
		}
		if (top != null && !background) {
			resume(top);
		} else if (top == null) {
			background = true;
		}
		for (Screen screen : closed) {
			stop(screen);
			screen.controller.destroy();
		}
		return true;
	}

	private static void pause(Screen screen) {
		if (screen.resumed) {
			screen.controller.windowFocusChanged(false).pause();
			screen.resumed = false;
		}
	}

	private static void stop(Screen screen) {
		pause(screen);
		if (!screen.stopped) {
			screen.controller.stop();
			screen.stopped = true;
		}
	}

	private static void resume(Screen screen) {
		if (screen.stopped) {
			screen.controller.restart();
			screen.stopped = false;
		}
		if (!screen.resumed) {
			screen.controller.resume().windowFocusChanged(true);
			screen.resumed = true;
		}
	}

	/** The app goes to the background: the home screen comes to the front. */
	private void home() {
		background = true;
		if (!stack.isEmpty()) {
			stop(top());
		}
	}

	/** Creates a service the app starts, once, and gives it each start command. */
	private void startService(Intent intent) throws Exception {
		ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
		// Only the app's own services run; one of another package is printed and dropped.
		if (info == null || !info.serviceInfo.packageName.equals(app.getPackageName())) {
			System.out.println("(the app asks the system for: " + intent + ")");
			return;
		}
		// The controller is kept for the whole run and never destroyed, so a service that stopped
		// itself gets its next start command on the same instance, where Android would create a
		// new one.
		ServiceController<? extends Service> service = services.get(info.serviceInfo.name);
		if (service == null) {
			service = Robolectric.buildService(Class.forName(info.serviceInfo.name).asSubclass(Service.class), intent).create();
			services.put(info.serviceInfo.name, service);
		}
		service.withIntent(intent).startCommand(0, ++startId);
	}

	/** Fires the alarms that are due; a repeating one is set again at its interval, a minute at least. */
	private boolean fireAlarms() throws Exception {
		AlarmManager alarms = app.getSystemService(AlarmManager.class);
		boolean fired = false;
		// Alarms fire only when settle looks, not at the exact time they are due, and an alarm set
		// with a listener has no operation, so it never fires here, unlike on a phone.
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
			boolean wallClock = alarm.type == AlarmManager.RTC || alarm.type == AlarmManager.RTC_WAKEUP;
			long now = wallClock ? ShadowSystem.currentTimeMillis() : SystemClock.elapsedRealtime();
			if (alarm.operation != null && alarm.triggerAtTime <= now) {
				alarms.cancel(alarm.operation);
				if (alarm.interval > 0) {
					long interval = Math.max(alarm.interval, MIN_ALARM_INTERVAL);
					alarms.setRepeating(alarm.type, now + interval, interval, alarm.operation);
				}
				alarm.operation.send();
				fired = true;
			}
		}
		return fired;
	}

	/** Posts JSON to a path of the stand-in server, such as its admin paths, and answers its answer. */
	private String post(String path, String json) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(server.shopUrl().replace("/ShopWS", "")
				+ path.replace("{order}", server.newestOrderId())).openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
		try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Drags a horizontal scroll view to its end, as a finger would. */
	private static void swipe(View scroll) {
		for (int i = 0; i < 5 && scroll.canScrollHorizontally(1); i++) {
			int width = scroll.getWidth(), y = scroll.getHeight() / 2;
			long t = SystemClock.uptimeMillis();
			scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, width - 10, y, 0));
			for (int x = width - 30; x > 10; x -= 20) {
				scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + width - x, MotionEvent.ACTION_MOVE, x, y, 0));
			}
			scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + width, MotionEvent.ACTION_UP, 10, y, 0));
		}
	}

	/** Drags a pull-to-refresh list down from its top (or up from its end) past the refresh point and lets go. */
	private void pull(PullToRefreshBase<?> view, boolean down) throws Exception {
		if (!down && view.getRefreshableView() instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) view.getRefreshableView();
			scrollTo(list, list.getCount() - 1);
		}
		int x = view.getWidth() / 2, from = down ? view.getHeight() / 10 : view.getHeight() * 9 / 10, step = down ? 30 : -30;
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
		for (int i = 1; i <= 18; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, from + i * step, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, x, from + 18 * step, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Scrolls the list so that the row is laid out on screen. */
	private void scrollTo(AdapterView<?> list, int position) throws Exception {
		list.setSelection(position);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		settle();
	}

	private static AdapterView<?> list(View view) {
		return (AdapterView<?>) (view instanceof PullToRefreshBase ? ((PullToRefreshBase<?>) view).getRefreshableView() : view);
	}

	/** The view of this id in row N of a list on screen. */
	private View inRow(String idName, int row) throws Exception {
		int id = id(idName);
		for (View each : shown(root(), new ArrayList<View>())) {
			AdapterView<?> list = each instanceof AdapterView ? (AdapterView<?>) each : null;
			if (list != null && row < list.getCount()) {
				scrollTo(list, row);
				View child = list.getChildAt(row - list.getFirstVisiblePosition());
				View view = child == null ? null : child.findViewById(id);
				if (view != null) {
					return view;
				}
			}
		}
		// Rows that are no list's: the N-th view of this id on screen.
		List<View> views = new ArrayList<View>();
		for (View each : shown(root(), new ArrayList<View>())) {
			if (each.getId() == id) {
				views.add(each);
			}
		}
		if (row < views.size()) {
			return views.get(row);
		}
		throw new IllegalArgumentException("No view " + idName + " in row " + row + " on screen");
	}

	/** The views shown from this one down, in layout order, added to the list given. */
	private static List<View> shown(View view, List<View> views) {
		if (view.getVisibility() == View.VISIBLE) {
			views.add(view);
			for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
				shown(((ViewGroup) view).getChildAt(i), views);
			}
		}
		return views;
	}

	private Screen top() {
		return stack.get(stack.size() - 1);
	}

	/** The id of this name; "android:button1" names one of the platform's, such as a dialog's button. */
	private int id(String idName) {
		String[] name = idName.split(":");
		return app.getResources().getIdentifier(name[name.length - 1], "id", name.length > 1 ? name[0] : app.getPackageName());
	}

	/** The window in front: a dialog that shows, else the top screen. */
	private View root() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : top().activity.getWindow().getDecorView();
	}

	private View find(String idName) {
		Activity activity = top().activity;
		int id = id(idName);
		View view = root().findViewById(id);
		if (view == null) {
			view = activity.findViewById(id);
		}
		if (view == null) {
			throw new IllegalArgumentException("No view " + idName + " on " + activity.getClass().getSimpleName());
		}
		return view;
	}

	/** The notifications in the status bar: title and text. */
	private List<String> statusBar() {
		List<String> lines = new ArrayList<String>();
		for (Notification notification : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
			lines.add(notification.extras.getCharSequence(Notification.EXTRA_TITLE) + ": "
					+ notification.extras.getCharSequence(Notification.EXTRA_TEXT));
		}
		return lines;
	}

	private void print() throws Exception {
		if (background || stack.isEmpty()) {
			System.out.println("Screen: the phone's home screen (the app is in the background)");
		} else {
			Activity activity = top().activity;
			System.out.println("Screen: " + activity.getClass().getSimpleName());
			View root = activity.getWindow().getDecorView();
			printTexts(root);
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing()) {
				System.out.println("Dialog:");
				printTexts(dialog.getWindow().getDecorView());
			}
			if (ShadowToast.getTextOfLatestToast() != null) {
				System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
			}
			// Only the activity's window is drawn, so a showing dialog and the status bar appear
			// in the printed text but not in the picture, unlike a phone's screenshot.
			File png = new File("target/screen.png");
			Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
					Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			FileOutputStream out = new FileOutputStream(png);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("Picture of the screen: " + png.getAbsolutePath());
		}
		System.out.println("Status bar:");
		for (String line : statusBar()) {
			System.out.println("  " + line);
		}
	}

	private static void printTexts(View view) {
		for (View each : shown(view, new ArrayList<View>())) {
			if (each instanceof TextView && ((TextView) each).getText().length() > 0) {
				System.out.println("  " + ((TextView) each).getText());
			}
		}
	}
}
