// The Cordova example: both plugins driven as a web page would drive them, each call and reply printed.
// Run: mvn -q test -Dtest=CordovaExample -Dsurefire.failIfNoSpecifiedTests=false
package cordovahost;

import com.telriren.cordova.TrustdeviceCordova;
import com.telriren.mobrisk.TDRisk;
import com.velvavio.dmhub.cordova.sdk.DMHubCDVPlugin;

import org.apache.cordova.CordovaPlugin;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CordovaExample {

	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		CordovaHost host = new CordovaHost(RuntimeEnvironment.getApplication());

		CordovaPlugin risk = host.add(new TrustdeviceCordova(), "Trustdevice");
		host.exec(risk, "getSDKVersion", "[]");
		host.exec(risk, "setOnErrorCodeListener", "[]");
		host.exec(risk, "getBlackBox", "[]");
		host.exec(risk, "initWithOptions", "[{\"partner\":\"shop\",\"appKey\":\"key\",\"country\":\"fr\"}]");
		host.exec(risk, "initWithOptions", "[{\"partner\":\"shop\",\"appKey\":\"key\",\"country\":\"cn\",\"channel\":\"example\",\"timeLimit\":20}]");
		// Unlike a page, where replies arrive by themselves, work on the plugins' thread and posts
		// to the main thread run here only when settle() is called.
		host.settle();
		host.exec(risk, "getBlackBox", "[]");
		host.exec(risk, "getBlackBoxAsync", "[]");
		host.settle();
		TDRisk.reportError(302, "network unreachable");
		host.exec(risk, "getBlackBox", "[]");
		host.settle();

		CordovaPlugin hub = host.add(new DMHubCDVPlugin(), "DMHub");
		host.exec(hub, "track", "[\"launch\"]");
		host.exec(hub, "initSdk", "[{\"appId\":\"shop\",\"flushInterval\":15}]");
		host.exec(hub, "setIdentity", "[\"mobile\",\"13800000000\"]");
		host.exec(hub, "currentIdentity", "[]");
		host.exec(hub, "trackMap", "[\"order\",{\"size\":\"large\",\"count\":2}]");
		host.exec(hub, "trackOpenView", "[\"menu\"]");
		host.exec(hub, "trackExitView", "[\"menu\"]");
		host.exec(hub, "clearIdentity", "[]");
		host.exec(hub, "currentIdentity", "[]");
		host.exec(hub, "track", "[]");
	}
}
