/*
 * Runs every app test against a StubServer started on a free port with a fresh working directory,
 * and points the app's static URL fields at it before each test. After each test it waits briefly
 * before stopping the server. Its helpers move the app along in steps: waitUntil and idle run the
 * main looper around real sleeps so network threads can answer, advance moves the looper's clock
 * to fire delayed posts, and startNext turns the last requested Intent into a running activity.
 * call and post let a test reach the server directly, through the app's own engine or with a raw
 * HTTP POST.
 */
package cn.bralenor.pizza;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.content.Intent;
import android.infrastructure.PlanetService;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.bralenor.pizza.app.DominosApp;
import cn.bralenor.pizza.app.config.Urls;
import cn.bralenor.pizza.utils.CartKeeper;
import stubserver.StubServer;

/**
 * Runs the app under Robolectric against a fresh stand-in server on 127.0.0.1 for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		File work = Files.createTempDirectory("stub-server").toFile();
		server = StubServer.start(0, work);
		// These static fields are overwritten for every test, so the app's calls go to this test's
		// server.
		Urls.BASE_URL = server.shopUrl();
		Urls.ALIPAY_URL = server.alipayNotifyUrl();
		PlanetService.planetRootUrl = server.planetUrl();
		// A new process starts with an empty cart; the app keeps it in a static field.
		CartKeeper.clear();
	}

	@After
	public void stopServer() {
		// Lets requests still under way finish in this test, not in the next one.
		idle(300);
		server.stop();
	}

	/** Runs the main looper, with the network, until the condition holds; fails after 30 seconds. */
	protected static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		// The condition is checked before each round, so one that already holds returns at once.
		// The final assert checks it again, so one that becomes true during the last round still
		// passes.
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			idle(20);
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** Lets background work and the main looper run for a while. */
	protected static void idle(long millis) {
		// The first idle runs queued main-thread work, the sleep lets other threads answer, and
		// the second idle runs what they posted.
		shadowOf(Looper.getMainLooper()).idle();
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// Interruption is rethrown unchecked so callers need no throws clause.
			throw new IllegalStateException(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Moves the clock on, running what was posted with a delay. */
	protected static void advance(long millis) {
		// Unlike idle, this moves the looper's clock rather than waiting in real time, so a 2000
		// ms delay fires at once.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Starts the activity that the app asked to start last, the way the system would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T startNext(Class<T> type) {
		// getNextStartedActivity removes the intent it returns, so each call sees the next start
		// in order.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertTrue("no activity started", intent != null);
		assertTrue("started " + intent.getComponent(), type.getName().equals(intent.getComponent().getClassName()));
		// The activity is built with the same intent so it gets the app's extras; setup runs it
		// through create, start and resume.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Posts JSON to a path of the stand-in server, e.g. its admin paths; returns the answer. */
	protected String post(String path, String json) throws Exception {
		// Admin paths sit beside /ShopWS rather than under it, so that segment is cut from the
		// shop URL before the path is appended.
		HttpURLConnection connection = (HttpURLConnection) new URL(server.shopUrl().replace("/ShopWS", "") + path)
				.openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
		// getInputStream throws for an error status, so a rejected post fails the test.
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Sends one of the app's calls to the shop's server the way its screens do, and answers its item once answered. */
	protected static <T extends HttpInvokeItem> T call(T item) {
		// A one-element array lets the anonymous callback set a flag the lambda below can read.
		final boolean[] done = new boolean[1];
		DominosApp.getDominosEngine().invokeAsync(item, 3, true, new HttpEngineCallback() {
			@Override
			public void handleSuccess(HttpInvokeItem item, boolean fromCache) {
				done[0] = true;
			}

			@Override
			public void handleFailure(HttpInvokeItem item, boolean fromCache) {
				done[0] = true;
			}
		});
		waitUntil(() -> done[0]);
		return item;
	}

	/** Logs the stand-in server's seeded user in on a login screen, and waits until the screen closes. */
	protected static void logInDemo(Activity login) {
		((TextView) login.findViewById(R.id.editText1)).setText("demo@example.com");
		((TextView) login.findViewById(R.id.editText2)).setText("demo123");
		login.findViewById(R.id.loginBtn).performClick();
		// The login screen finishing marks a successful login; a refused one ends in the 30-second
		// timeout.
		waitUntil(login::isFinishing);
	}

	protected static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
