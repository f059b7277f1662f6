package cn.bralenor.pizza.app;

import android.app.Application;
import android.common.Guid;
import android.common.http.HttpInvokeEngine;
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

/**
 * The application: holds the HTTP engines of the shop and the push service, and the image loader.
 */
public class DominosApp extends Application {

	/** The Menu tab's top tab chosen last. */
	public static int menuTabId = R.id.topTab1;

	private static DominosApp instance;
	private static HttpInvokeEngine dominosEngine;
	private static HttpInvokeEngine notificationHttpEngine;
	private static ImageLoader imageLoader;

	/** Whether the map SDK accepted the app's key. */
	public boolean m_bKeyRight;

	private Handler mainHandler;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		mainHandler = new Handler(Looper.getMainLooper());
		PlanetConfiguration.init(this);
		LanguageUtils.applySavedLanguage(this);
		// The server chosen on the About screen, if one was chosen.
		if (!DirectoryConfiguration.getUrls(this).isEmpty()) {
			Urls.BASE_URL = DirectoryConfiguration.getUrls(this);
			Urls.ALIPAY_URL = DirectoryConfiguration.getAlipayUrls(this);
		}
		dominosEngine = new HttpInvokeEngine(null, new File(getCacheDir(), "shop")) {
			@Override
			protected String getBaseUrl() {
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
	 * Binds this installation's notifications to the logged-in user, or to nobody after a logout.
	 */
	public static void refreshNotification() {
		String accountId = "";
		if (!Guid.isNullOrEmpty(AppConfig.getUserId(instance))) {
			accountId = AppConfig.getUserId(instance).toString();
		}
		notificationHttpEngine.invokeAsync(
				new NotificationUpdateInvokeItem(PlanetConfiguration.getAppClientId(), accountId), 3, true, null);
	}
}
