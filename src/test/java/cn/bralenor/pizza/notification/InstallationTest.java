/*
 * Checks how the app registers its installation through PlanetConfiguration. The first launch must
 * obtain an access token along with device, account and installation ids. A new app version must
 * run registration again while keeping those ids, and the device id must follow the phone's IMEI.
 * A first registration that fails must be retried when the user later logs in. Each test starts
 * the main screen with Robolectric and then waits for a token to appear or change.
 */
package cn.bralenor.pizza.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.common.DeviceUtility;
import android.common.Guid;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.infrastructure.PlanetConfiguration;
import android.infrastructure.PlanetService;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import cn.bralenor.pizza.AppTestBase;
import cn.bralenor.pizza.R;
import cn.bralenor.pizza.activity.MainFragmentActivity;
import cn.bralenor.pizza.activity.setting.account.LoginActivity;
import cn.bralenor.pizza.app.DominosApp;

public class InstallationTest extends AppTestBase {

	@Test
	public void theFirstStartInstallsWithThePushServiceAndANewVersionUpgrades() throws Exception {
		Robolectric.buildActivity(MainFragmentActivity.class).setup();
		// A token appears only after registration has finished, so the ids are read after it.
		waitUntil(() -> PlanetConfiguration.getAccessToken() != null);
		Guid device = PlanetConfiguration.getPlanetDeviceId();
		Guid account = PlanetConfiguration.getPlanetAccountId();
		Guid installation = PlanetConfiguration.getPlanetClientInstallationId();
		assertFalse(Guid.isNullOrEmpty(device) || Guid.isNullOrEmpty(account) || Guid.isNullOrEmpty(installation));
		assertEquals("1.0.0", PlanetConfiguration.getClientVersion());

		DominosApp app = (DominosApp) RuntimeEnvironment.getApplication();
		PackageManager packageManager = app.getPackageManager();
		PackageInfo info = packageManager.getPackageInfo(app.getPackageName(), 0);
		// Raising the version name in the package manager and running the application's onCreate
		// again act as an upgrade.
		info.versionName = "1.1.0";
		shadowOf(packageManager).installPackage(info);
		String token = PlanetConfiguration.getAccessToken();
		app.onCreate();
		Robolectric.buildActivity(MainFragmentActivity.class).setup();
		// A new token shows that registration ran again; the ids compared after it must still be
		// the ones from the first launch.
		waitUntil(() -> !token.equals(PlanetConfiguration.getAccessToken()));
		assertEquals("1.1.0", PlanetConfiguration.getClientVersion());
		assertEquals(device, PlanetConfiguration.getPlanetDeviceId());
		assertEquals(account, PlanetConfiguration.getPlanetAccountId());
		assertEquals(installation, PlanetConfiguration.getPlanetClientInstallationId());
	}

	@Test
	public void theDeviceIdKeepsThePhonesImeiWhateverTheSimSerial() {
		DominosApp app = (DominosApp) RuntimeEnvironment.getApplication();
		TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// The SIM serial stays the same while the IMEI changes, so a changed device id can only
		// come from the IMEI.
		shadowOf(telephony).setSimSerialNumber("89014103211118510720");
		shadowOf(telephony).setDeviceId("358240051111110");
		String first = DeviceUtility.getDeviceId(app);
		shadowOf(telephony).setDeviceId("358240051111111");
		assertNotEquals(first, DeviceUtility.getDeviceId(app));
	}

	@Test
	public void aStartWithoutThePushServiceInstallsAtTheNextRefresh() {
		String planet = PlanetService.planetRootUrl;
		// With an address nothing answers on, the first registration fails and the app writes a
		// log entry under its tag, which the test waits for.
		PlanetService.planetRootUrl = "http://127.0.0.1:1/Planet";
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		waitUntil(() -> !ShadowLog.getLogsForTag("DominosApp").isEmpty());
		assertTrue(Guid.isNullOrEmpty(PlanetConfiguration.getPlanetClientInstallationId()));

		// The address is restored before the login so the retried registration can reach the
		// server.
		PlanetService.planetRootUrl = planet;
		// The fifth bottom tab holds the login button.
		main.findViewById(R.id.radio5).performClick();
		idle(0);
		main.findViewById(R.id.loginBtn).performClick();
		LoginActivity login = startNext(LoginActivity.class);
		((EditText) login.findViewById(R.id.editText1)).setText("demo@example.com");
		((EditText) login.findViewById(R.id.editText2)).setText("demo123");
		login.findViewById(R.id.loginBtn).performClick();
		waitUntil(() -> PlanetConfiguration.getAccessToken() != null);
		assertFalse(Guid.isNullOrEmpty(PlanetConfiguration.getPlanetClientInstallationId()));
	}
}
