/*
 * Walks through the Me tab of the main screen: the login state and the rows it unlocks, and logout
 * clearing the kept user, address and store. It also covers the notification switch, language
 * switching with the restart that follows, the support call, and the About screen's hidden taps
 * that move the app between two base URLs. Each test builds activities with Robolectric, taps
 * views and reads the started intents from the shadow application. Urls.BASE_URL is static and
 * outlives a test, so the About test sets it first and reads it back through afterRestart.
 */
package cn.bralenor.pizza.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.common.Guid;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.bralenor.pizza.AppTestBase;
import cn.bralenor.pizza.R;
import cn.bralenor.pizza.activity.MainFragmentActivity;
import cn.bralenor.pizza.activity.setting.AboutActivity;
import cn.bralenor.pizza.activity.setting.LanguageActivity;
import cn.bralenor.pizza.activity.setting.SupportActivity;
import cn.bralenor.pizza.activity.setting.account.ChangePwdActivity;
import cn.bralenor.pizza.activity.setting.account.LoginActivity;
import cn.bralenor.pizza.activity.setting.account.UserDetailActivity;
import cn.bralenor.pizza.activity.setting.address.MyAddressActivity;
import cn.bralenor.pizza.activity.setting.order.MyOrderActivity;
import cn.bralenor.pizza.app.DominosApp;
import cn.bralenor.pizza.app.config.AppConfig;
import cn.bralenor.pizza.app.config.Urls;
import cn.bralenor.pizza.entity.Address;
import cn.bralenor.pizza.entity.Store;
import cn.bralenor.pizza.utils.AddressKeeper;
import cn.bralenor.pizza.utils.DirectoryConfiguration;
import cn.bralenor.pizza.utils.StoreKeeper;
import cn.bralenor.pizza.view.IOS7SwitchView;

/**
 * Has no zh qualifier, so the default resources apply until a test switches language.
 */
public class MeTabTest extends AppTestBase {

	/**
	 * The base URL a fresh install uses; afterRestart writes it before each read-back.
	 */
	private static final String ONLINE = "http://api.shop.example/ShopWS";
	/**
	 * The other base URL; Urls.ALIPAY_URL is built from whichever base is active by appending the
	 * payment path.
	 */
	private static final String TEST = "http://test.shop.example";

	/**
	 * Takes the controller so a caller can keep it for pause and resume. radio5 selects the Me
	 * tab, and idling lets the tab draw.
	 */
	private static MainFragmentActivity openMeTab(ActivityController<MainFragmentActivity> controller) {
		MainFragmentActivity main = controller.setup().get();
		main.findViewById(R.id.radio5).performClick();
		idle(0);
		return main;
	}

	private static MainFragmentActivity openMeTab() {
		return openMeTab(Robolectric.buildActivity(MainFragmentActivity.class));
	}

	private static int visibility(Activity activity, int id) {
		return activity.findViewById(id).getVisibility();
	}

	/** Taps a view and answers the class of the screen it asked for. */
	private static String opens(Activity activity, int id) {
		// getNextStartedActivity consumes the intent, so each call sees only the screen its own
		// tap started.
		activity.findViewById(id).performClick();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void guestLogsInSeesTheRowsAndLogsOut() {
		ActivityController<MainFragmentActivity> controller = Robolectric.buildActivity(MainFragmentActivity.class);
		MainFragmentActivity main = openMeTab(controller);
		// A guest sees the login button but neither the user frame nor logout.
		assertEquals(View.VISIBLE, visibility(main, R.id.loginBtn));
		assertEquals(View.GONE, visibility(main, R.id.meFrame));
		assertEquals(View.GONE, visibility(main, R.id.logoutBtn));
		main.findViewById(R.id.loginBtn).performClick();
		LoginActivity login = startNext(LoginActivity.class);
		logInDemo(login);
		// Pause and resume make the tab read the login state again.
		controller.pause().resume();
		assertEquals(View.GONE, visibility(main, R.id.loginBtn));
		assertEquals(View.VISIBLE, visibility(main, R.id.meFrame));
		assertEquals(MyOrderActivity.class.getName(), opens(main, R.id.myOrderBtn));
		main.findViewById(R.id.unpaid_order).performClick();
		// Unpaid orders open the order list with isunpaid set to true.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getBooleanExtra("isunpaid", false));
		assertEquals(MyAddressActivity.class.getName(), opens(main, R.id.myAddressBtn));
		assertEquals(UserDetailActivity.class.getName(), opens(main, R.id.personalInfo));
		assertEquals(ChangePwdActivity.class.getName(), opens(main, R.id.changePwd));
		// Another tab shows the logged-in name.
		main.findViewById(R.id.radio1).performClick();
		idle(0);
		assertEquals("Demo", text(main, R.id.userNameText));

		// An address and a store are kept so the test can check that logout clears both.
		Address address = new Address();
		address.id = Guid.parse("a0000000-0000-4000-8000-000000000001");
		AddressKeeper.keepAddress(address);
		Store store = new Store();
		store.id = Guid.parse("c2000000-0000-4000-8000-000000000002");
		StoreKeeper.keepStore(store);
		main.findViewById(R.id.radio5).performClick();
		idle(0);
		main.findViewById(R.id.logoutBtn).performClick();
		assertEquals(main.getString(R.string.logout_success), lastToast());
		assertEquals(View.VISIBLE, visibility(main, R.id.loginBtn));
		assertEquals(View.GONE, visibility(main, R.id.logoutBtn));
		// Logout empties the user id and the ids of the kept address and store.
		assertTrue(Guid.isNullOrEmpty(AppConfig.getUserId(main)));
		assertTrue(Guid.isNullOrEmpty(AddressKeeper.getAddress().id));
		assertTrue(Guid.isNullOrEmpty(StoreKeeper.getStore().id));
	}

	@Test
	public void notificationSwitchKeepsItsState() {
		IOS7SwitchView notifySwitch = (IOS7SwitchView) openMeTab().findViewById(R.id.notifySwitch);
		assertTrue(notifySwitch.isOn());
		notifySwitch.performClick();
		// A Me tab built afresh reads the switch as off, so the state is stored rather than held
		// only by the view.
		assertFalse(((IOS7SwitchView) openMeTab().findViewById(R.id.notifySwitch)).isOn());
	}

	/** Picks a language, leaves with the given key and follows the app's restart onto the Me tab. */
	private static MainFragmentActivity chooseLanguage(MainFragmentActivity main, int row, boolean systemBack) {
		main.findViewById(R.id.languageBtn).performClick();
		// Peeking leaves the intent queued for startNext, and the intent is kept so the result can
		// be matched to it.
		Intent request = shadowOf(main).peekNextStartedActivityForResult().intent;
		LanguageActivity language = startNext(LanguageActivity.class);
		language.findViewById(row).performClick();
		// System back and the header back button must both deliver the chosen language.
		if (systemBack) {
			language.onBackPressed();
		} else {
			language.findViewById(R.id.imageLeftBtn).performClick();
		}
		assertTrue(language.isFinishing());
		// The result makes main finish and start again; later asserts read the new
		// MainFragmentActivity.
		shadowOf(main).receiveResult(request, shadowOf(language).getResultCode(), shadowOf(language).getResultIntent());
		assertTrue(main.isFinishing());
		MainFragmentActivity again = startNext(MainFragmentActivity.class);
		idle(0);
		return again;
	}

	@Test
	public void switchesLanguageAndTheScreensFollow() {
		// The cnText row with system back switches to Chinese.
		MainFragmentActivity main = chooseLanguage(openMeTab(), R.id.cnText, true);
		assertEquals("我的", text(main, R.id.activity_title));
		assertEquals(View.VISIBLE, visibility(main, R.id.loginBtn));
		// An index of 0 shows that the application's string now starts with the Chinese word, so
		// the app-wide resources changed too, not just the activity's.
		assertEquals(0, DominosApp.getInstance().getString(R.string.login_success).indexOf("登录"));
		main.findViewById(R.id.loginBtn).performClick();
		assertEquals("登录", text(startNext(LoginActivity.class), R.id.activity_title));
		// The header back button is then used to switch back to English.
		main = chooseLanguage(main, R.id.enText, false);
		assertEquals("Me", text(main, R.id.activity_title));
		assertEquals("Logged in", DominosApp.getInstance().getString(R.string.login_success));
	}

	@Test
	public void supportDialsTheHotline() {
		MainFragmentActivity main = openMeTab();
		main.findViewById(R.id.supportBtn).performClick();
		SupportActivity support = startNext(SupportActivity.class);
		assertEquals("400-000-0000", text(support, R.id.callText));
		support.findViewById(R.id.callText).performClick();
		Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The shown number becomes a tel: URI on ACTION_DIAL, which opens the dialer without
		// placing a call.
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:400-000-0000", dial.getDataString());
	}

	private static void tap(AboutActivity about, int id, int times) {
		for (int i = 0; i < times; i++) {
			about.findViewById(id).performClick();
		}
	}

	/** Five quick taps on the version, one on the bottom line, five more on the version. */
	private static void switchServer(AboutActivity about) {
		tap(about, R.id.versionText, 5);
		tap(about, R.id.bottom_tv, 1);
		tap(about, R.id.versionText, 5);
	}

	/** The server as a new process of the app reads it back. */
	private static String afterRestart() {
		// Writing ONLINE first means any other value read back must come from what the app stored,
		// not from a static left over.
		Urls.BASE_URL = ONLINE;
		DominosApp.getInstance().onCreate();
		return Urls.BASE_URL;
	}

	@Test
	public void aboutShowsTheVersionAndItsHiddenTapsSwitchTheServer() {
		// No request is made here: the app is pointed at the hosts it names, as a fresh install is.
		Urls.BASE_URL = ONLINE;
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), AboutActivity.class)).setup().get();
		assertEquals("v1.0.0", text(about, R.id.versionText));
		// test_tv marks the test server and stays invisible while online.
		assertEquals(View.INVISIBLE, visibility(about, R.id.test_tv));
		tap(about, R.id.versionText, 5);
		tap(about, R.id.bottom_tv, 1);
		// A 1000 ms pause splits the sequence, so the server stays ONLINE.
		idle(1000);
		tap(about, R.id.versionText, 5);
		assertEquals(ONLINE, Urls.BASE_URL);

		// An unbroken sequence switches to TEST, shows the marker, and keeps TEST across a
		// restart, with the payment URL rebuilt from it.
		switchServer(about);
		assertEquals(TEST, Urls.BASE_URL);
		assertEquals(View.VISIBLE, visibility(about, R.id.test_tv));
		assertEquals(TEST, afterRestart());
		assertEquals(TEST + "/payment/alipaynotify", Urls.ALIPAY_URL);

		// The same taps on a fresh About screen switch back to ONLINE.
		about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		switchServer(about);
		assertEquals(View.INVISIBLE, visibility(about, R.id.test_tv));
		assertEquals(ONLINE, afterRestart());
		assertEquals(ONLINE + "/payment/alipaynotify", Urls.ALIPAY_URL);
		// After the restart DirectoryConfiguration gives the same payment URL as Urls.
		assertEquals(Urls.ALIPAY_URL, DirectoryConfiguration.getAlipayUrls(about));
	}
}
