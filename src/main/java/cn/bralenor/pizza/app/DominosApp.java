/*
 * Sets up process-wide state when the application starts and hands it out through static getters.
 * That state is the instance, a main-thread handler for toasts, two HTTP engines with separate
 * cache folders, the image loader and a single-thread executor for the push service. The shop
 * engine reads its root from Urls, which onCreate may first overwrite with the server saved by
 * DirectoryConfiguration. The push engine reads PlanetService's root, and both engines ask
 * PlanetConfiguration for the token. refreshNotification queues work on the executor, where
 * installPlanet must succeed before the binding request is sent. Every static getter returns null
 * until onCreate has run.
 */
package cn.bralenor.pizza.app;

import android.app.Application;
import android.common.DeviceUtility;
import android.common.Guid;
import android.common.http.HttpInvokeEngine;
import android.common.log.Logger;
import android.infrastructure.PlanetConfiguration;
import android.infrastructure.PlanetService;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;

import cn.bralenor.pizza.R;
import cn.bralenor.pizza.app.config.AppConfig;
import cn.bralenor.pizza.app.config.Urls;
import cn.bralenor.pizza.image.FileCache;
import cn.bralenor.pizza.image.ImageLoader;
import cn.bralenor.pizza.map.MyGeneralListener;
import cn.bralenor.pizza.notification.NotificationUpdateInvokeItem;
import cn.bralenor.pizza.utils.DirectoryConfiguration;
import cn.bralenor.pizza.utils.LanguageUtils;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The application: holds the HTTP engines of the shop and the push service, and the image loader.
 */
public class DominosApp extends Application {

	/** The Menu tab's top tab chosen last. */
	public static int menuTabId = R.id.topTab1;

	/**
	 * Set in onCreate; showToast and refreshNotification dereference it, so they need onCreate to
	 * have run first.
	 */
	private static DominosApp instance;
	private static HttpInvokeEngine dominosEngine;
	private static HttpInvokeEngine notificationHttpEngine;
	private static ImageLoader imageLoader;

	/** Whether the map SDK accepted the app's key. */
	public boolean m_bKeyRight;

	/**
	 * Main-looper handler that lets showToast be called from any thread.
	 */
	private Handler mainHandler;
	/** Runs the push service's installation and the bindings in turn, off the main thread. */
	private static ExecutorService planetExecutor;
	/** Whether this run has installed (or upgraded) with the push service and holds an access token. */
	private static boolean planetInstalled;

	@Override
	public void onCreate() {
		super.onCreate();
		// Stored first so the static helpers can reach a context from here on.
		instance = this;
		mainHandler = new Handler(Looper.getMainLooper());
		planetExecutor = Executors.newSingleThreadExecutor();
		// Reset on each process start, so the first refreshNotification of every run goes through
		// installPlanet again.
		planetInstalled = false;
		PlanetConfiguration.init(this);
		LanguageUtils.applySavedLanguage(this);
		// The server chosen on the About screen, if one was chosen.
		if (!DirectoryConfiguration.getUrls(this).isEmpty()) {
			Urls.BASE_URL = DirectoryConfiguration.getUrls(this);
			Urls.ALIPAY_URL = DirectoryConfiguration.getAlipayUrls(this);
		}
		// Responses are cached in a "shop" folder of the cache directory, kept apart from the push
		// engine's "planet" folder.
		dominosEngine = new HttpInvokeEngine(null, new File(getCacheDir(), "shop")) {
			@Override
			protected String getBaseUrl() {
				// Reads the static field on every call rather than copying it at creation, so a
				// later change to Urls.BASE_URL reaches this engine.
				return Urls.BASE_URL;
			}

			@Override
			protected String getAccessToken() {
				return PlanetConfiguration.getAccessToken();
			}
		};
		notificationHttpEngine = new HttpInvokeEngine(null, new File(getCacheDir(), "planet")) {
			@Override
			protected String getBaseUrl() {
				return PlanetService.planetRootUrl;
			}

			@Override
			protected String getAccessToken() {
				return PlanetConfiguration.getAccessToken();
			}
		};
		imageLoader = new ImageLoader(new FileCache(this));
		// The app holds no map key of its own; the map SDK checks the key and reports to the listener.
		new BMapManager(this).init(null, new MyGeneralListener());
	}

	public static DominosApp getInstance() {
		return instance;
	}

	public static void showToast(final int resId) {
		showToast(instance.getString(resId));
	}

	public static void showToast(final String text) {
		// On the main thread the toast shows at once; from any other thread it is posted to the
		// main looper, because a Toast needs a thread with a looper.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(instance, text, Toast.LENGTH_SHORT).show();
			return;
		}
		instance.mainHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(instance, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static HttpInvokeEngine getDominosEngine() {
		return dominosEngine;
	}

	public static HttpInvokeEngine getNotificationHttpEngine() {
		return notificationHttpEngine;
	}

	public static ImageLoader getImageLoader() {
		return imageLoader;
	}

	/**
	 * Binds this installation's notifications to the logged-in user, or to nobody after a logout; the first
	 * call of a run installs with the push service first.
	 */
	public static void refreshNotification() {
		// Stays the empty string when getUserId gives a null or empty Guid, so a guest sends no
		// account id.
		String accountId = "";
		if (!Guid.isNullOrEmpty(AppConfig.getUserId(instance))) {
			accountId = AppConfig.getUserId(instance).toString();
		}
		// Copied into a final local so the Runnable can capture it; the id is read now, on the
		// caller's thread, not when the task runs.
		final String userId = accountId;
		// The single-thread executor runs queued refreshes one at a time in order, so two calls
		// can never run installPlanet at the same time.
		planetExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// When installation fails nothing is sent, and the next refresh tries to install
				// again.
				if (installPlanet()) {
					notificationHttpEngine.invokeAsync(
							new NotificationUpdateInvokeItem(PlanetConfiguration.getAppClientId(), userId), HttpInvokeEngine.MODE_NETWORK, true, null);
				}
			}
		});
	}

	/**
	 * Once a run: installs the app with the push service on the first run, upgrades the installation when the
	 * version changed since, and takes an access token. False when the service could not be reached.
	 */
	private static boolean installPlanet() {
		// After the first success the whole sequence is skipped for the rest of the process.
		if (planetInstalled) {
			return true;
		}
		try {
			String version = DeviceUtility.getVersionName(instance);
			// With no stored installation id the app installs; otherwise a stored version that
			// differs from the running one leads to an upgrade.
			if (Guid.isNullOrEmpty(PlanetConfiguration.getPlanetClientInstallationId())) {
				PlanetService.InstallApp(instance, R.raw.vendor_id);
			} else if (!version.equals(PlanetConfiguration.getClientVersion())) {
				PlanetService.Upgrade(instance, R.raw.vendor_id);
			}
			// Checked again after install or upgrade: while the stored version still differs,
			// ClientInstallationsUpdate runs and the running version is saved. For example, stored
			// 1.0 and running 1.1 gives Upgrade, the update, then 1.1 saved, so the next run skips
			// both branches.
			if (!version.equals(PlanetConfiguration.getClientVersion())) {
				PlanetService.ClientInstallationsUpdate();
				PlanetConfiguration.setClientVersion(version);
			}
			// Runs on the first successful pass of every process, even when neither install nor
			// upgrade was needed.
			PlanetService.getAccessToken(null);
			planetInstalled = true;
		} catch (Exception e) {
			Logger.error("DominosApp", "Cannot install with the push service", e);
		}
		return planetInstalled;
	}
}
