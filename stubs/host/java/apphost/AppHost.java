// The start's host: stands in for the device. It starts the stand-in server, launches the app's launcher
// activity under Robolectric, performs the steps given, then prints the texts on screen and writes a PNG of it.
package apphost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.infrastructure.PlanetService;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.bralenor.pizza.app.config.Urls;
import stubserver.StubServer;

/**
 * Steps, separated by ";" in the system property "steps": "tap ID", "type ID TEXT", "item ID N" (a list's row),
 * "back", "wait" (network and timers).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

	private final List<Activity> stack = new ArrayList<Activity>();

	@Test
	public void run() throws Exception {
		StubServer server = StubServer.start(Integer.getInteger("port", 0), Files.createTempDirectory("stub").toFile());
		Urls.BASE_URL = server.shopUrl();
		Urls.ALIPAY_URL = server.alipayNotifyUrl();
		PlanetService.planetRootUrl = server.planetUrl();
		System.out.println("Stand-in server: " + server.shopUrl() + " " + server.planetUrl());

		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch,
				PackageManager.MATCH_ALL).get(0);
		ActivityInfo activity = info.activityInfo;
		launch.setClassName(activity.packageName, activity.name);
		start(launch);
		step("wait");
		for (String step : System.getProperty("steps", "").split(";")) {
			if (step.trim().length() > 0) {
				System.out.println("> " + step.trim());
				step(step.trim());
			}
		}
		print();
		server.stop();
	}

	private void step(String step) throws Exception {
		String[] parts = step.split(" ", 3);
		switch (parts[0]) {
		case "tap":
			find(parts[1]).performClick();
			break;
		case "type":
			((TextView) find(parts[1])).setText(parts.length > 2 ? parts[2] : "");
			break;
		case "item":
			AdapterView<?> list = (AdapterView<?>) find(parts[1]);
			int position = Integer.parseInt(parts[2]);
			list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
					list.getItemIdAtPosition(position));
			break;
		case "back":
			top().onBackPressed();
			break;
		case "wait":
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

	/** Runs what is due, starts the activities the app asked for and drops those that finished. */
	private void settle() throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		Intent next;
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			if (next.getComponent() != null && next.getComponent().getPackageName()
					.equals(RuntimeEnvironment.getApplication().getPackageName())) {
				start(next);
			} else {
				System.out.println("(the app asks the system for: " + next + ")");
			}
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			if (stack.get(i).isFinishing()) {
				stack.remove(i);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@SuppressWarnings("unchecked")
	private void start(Intent intent) throws Exception {
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		stack.add(Robolectric.buildActivity(type, intent).setup().get());
	}

	private Activity top() {
		return stack.get(stack.size() - 1);
	}

	private View find(String idName) {
		Activity activity = top();
		int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
		Dialog dialog = ShadowDialog.getLatestDialog();
		View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
		if (view == null) {
			view = activity.findViewById(id);
		}
		if (view == null) {
			throw new IllegalArgumentException("No view " + idName + " on " + activity.getClass().getSimpleName());
		}
		return view;
	}

	private void print() throws Exception {
		Activity activity = top();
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
		File png = new File("target/screen.png");
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Picture of the screen: " + png.getAbsolutePath());
	}

	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
