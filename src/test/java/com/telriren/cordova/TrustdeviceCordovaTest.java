/*
 * Drives the TrustdeviceCordova plugin through a CordovaHost under Robolectric, the way a web page
 * would. Each test sends actions with JSON argument arrays and compares every reply the host
 * recorded for that callback. The tests cover how initWithOptions checks its options and passes
 * them to TDRisk, how long the error-code listener lives, and when getBlackBox and
 * getBlackBoxAsync are refused or failed. setUp makes a new host and plugin before each test, so
 * plugin state such as initialization or a blocking error starts afresh.
 */
package com.telriren.cordova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.telriren.mobrisk.TDRisk;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cordovahost.CordovaHost;

@RunWith(RobolectricTestRunner.class)
public class TrustdeviceCordovaTest {
	/**
	 * Valid options chosen so each conversion shows in the blackbox: partner " p " is trimmed to
	 * "p", "CN" becomes "cn", timeLimit 30 becomes httpTimeOut 30000, and the blank appName,
	 * sensor and appKey do not appear in the decoded options.
	 */
	private static final String OPTIONS = "[{\"partner\":\" p \",\"appKey\":\"k\",\"country\":\"CN\",\"debug\":false,\"timeLimit\":30,\"location\":false,\"sensor\":true,\"channel\":\"c\",\"appName\":\" \"}]";

	private CordovaHost host;
	private TrustdeviceCordova plugin;

	@Before
	public void setUp() {
		host = new CordovaHost(RuntimeEnvironment.getApplication());
		plugin = host.add(new TrustdeviceCordova(), "Trustdevice");
	}

	/**
	 * Runs one action to the end: exec gives the callback id, settle lets queued work finish, and
	 * repliesTo gives every reply sent on that id in order, as "STATUS message" strings.
	 */
	private List<String> call(String action, String args) throws Exception {
		String id = host.exec(plugin, action, args);
		host.settle();
		return host.repliesTo(id);
	}

	/**
	 * The code and message are joined in unescaped, so they must already be written the way the
	 * plugin's JSON spells them.
	 */
	private static String error(String code, String message) {
		return "ERROR {\"code\":\"" + code + "\",\"message\":\"" + message + "\"}";
	}

	@Test
	public void initRefusesBadOptionsAndHandsTheGoodOnesToTheSdk() throws Exception {
		// A first argument that is not an options object is refused as empty options.
		assertEquals(Arrays.asList(error("INVALID_ARGUMENT", "初始化参数不能为空")), call("initWithOptions", "[\"cn\"]"));
		assertEquals(Arrays.asList(error("INVALID_ARGUMENT", "partner 不能为空")), call("initWithOptions", "[{\"partner\":\"  \"}]"));
		assertEquals(Arrays.asList(error("INVALID_ARGUMENT", "partner 不能为空")), call("initWithOptions", "[{\"partner\":null,\"appKey\":\"k\"}]"));
		assertEquals(Arrays.asList(error("INVALID_ARGUMENT", "appKey 不能为空")), call("initWithOptions", "[{\"partner\":\"p\"}]"));
		// org.json writes "/" as "\/", so the expected message spells its slashes escaped.
		assertEquals(Arrays.asList(error("INVALID_ARGUMENT", "country 仅支持 cn\\/us\\/sg\\/fra\\/idna")),
				call("initWithOptions", "[{\"partner\":\"p\",\"appKey\":\"k\",\"country\":\"china\"}]"));
		assertEquals(Arrays.asList("OK OK"), call("initWithOptions", OPTIONS));

		String box = call("getBlackBox", "[]").get(0);
		// The reply is "OK " plus the blackbox, which here decodes from Base64 to the options JSON
		// the SDK was given; substring(3) strips the status.
		JSONObject options = new JSONObject(new String(Base64.decode(box.substring(3), Base64.DEFAULT), "UTF-8"));
		assertEquals("p", options.getString("partnerCode"));
		assertEquals("cn", options.getString("country"));
		assertEquals("c", options.getString("channel"));
		assertEquals(30000, options.getInt("httpTimeOut"));
		assertEquals(false, options.getBoolean("debugger"));
		assertEquals(false, options.getBoolean("gps"));
		assertTrue(!options.has("appName") && !options.has("sensor") && !options.has("appKey"));
		// The package comes from the Robolectric application, not from the options.
		assertEquals("cn.bralenor.pizza", options.getJSONObject("device").getString("package"));
		assertEquals(Arrays.asList("OK " + TDRisk.getSDKVersion()), call("getSDKVersion", "[]"));
		assertEquals(Arrays.asList("INVALID_ACTION Invalid action"), call("nothing", "[]"));
	}

	@Test
	public void listenerGetsReadyThenEveryErrorUntilReplacedOrReset() throws Exception {
		// This callback stays open: listenerReady comes first, then each reported error, all
		// marked (keep).
		String first = host.exec(plugin, "setOnErrorCodeListener", "[]");
		host.settle();
		TDRisk.reportError(100, "note");
		// A null message reaches the page as an empty errorMsg.
		TDRisk.reportError(302, null);
		String second = host.exec(plugin, "setOnErrorCodeListener", "[]");
		host.settle();
		TDRisk.reportError(201, "expired");
		// The second registration ends the first listener with a last listenerReleased reply that
		// does not keep the callback, so error 201 reaches only the second.
		assertEquals(Arrays.asList("OK {\"type\":\"listenerReady\"} (keep)",
				"OK {\"type\":\"error\",\"errorCode\":100,\"errorMsg\":\"note\"} (keep)",
				"OK {\"type\":\"error\",\"errorCode\":302,\"errorMsg\":\"\"} (keep)",
				"OK {\"type\":\"listenerReleased\"}"), host.repliesTo(first));
		// onReset releases the second listener the same way, and error 301 after it reaches no
		// callback.
		plugin.onReset();
		TDRisk.reportError(301, "late");
		assertEquals(Arrays.asList("OK {\"type\":\"listenerReady\"} (keep)",
				"OK {\"type\":\"error\",\"errorCode\":201,\"errorMsg\":\"expired\"} (keep)",
				"OK {\"type\":\"listenerReleased\"}"), host.repliesTo(second));
	}

	@Test
	public void blackBoxIsRefusedBeforeInitAndAfterABlockingErrorUntilTheNextInit() throws Exception {
		assertEquals(Arrays.asList(error("NOT_INITIALIZED", "调用 getBlackBox 前请先执行 initWithOptions")), call("getBlackBox", "[]"));
		assertEquals(Arrays.asList(error("NOT_INITIALIZED", "调用 getBlackBoxAsync 前请先执行 initWithOptions")), call("getBlackBoxAsync", "[]"));
		call("initWithOptions", OPTIONS);
		String sync = call("getBlackBox", "[]").get(0);
		String async = call("getBlackBoxAsync", "[]").get(0);
		// Only the form is checked: a success status and a blackbox longer than the status alone.
		assertTrue(sync.startsWith("OK ") && sync.length() > 20 && async.startsWith("OK ") && async.length() > 20);

		// A second request replaces the first; a blocking SDK error fails the pending one and blocks both calls.
		String replaced = host.exec(plugin, "getBlackBoxAsync", "[]");
		String pending = host.exec(plugin, "getBlackBoxAsync", "[]");
		host.exec(plugin, "getSDKVersion", "[]");
		// Error 100 leaves the pending request open; error 301 fails it with its code and message
		// and leaves both blackbox calls refused.
		TDRisk.reportError(100, "not blocking");
		TDRisk.reportError(301, "timeout");
		host.settle();
		assertEquals(Arrays.asList(error("SDK_CALL_FAILED", "新的 getBlackBoxAsync 请求已替换上一个未完成请求")), host.repliesTo(replaced));
		assertEquals(Arrays.asList(error("SDK_CALL_FAILED", "异步获取 blackbox 期间收到 SDK 错误码（errorCode=301）：timeout")), host.repliesTo(pending));
		assertEquals(Arrays.asList(error("SDK_CALL_FAILED", "调用 getBlackBox 前检测到 SDK 致命错误状态（errorCode=301）：timeout")), call("getBlackBox", "[]"));
		assertEquals(Arrays.asList(error("SDK_CALL_FAILED", "调用 getBlackBoxAsync 前检测到 SDK 致命错误状态（errorCode=301）：timeout")), call("getBlackBoxAsync", "[]"));

		// A new initWithOptions clears that refusing state.
		call("initWithOptions", OPTIONS);
		assertTrue(call("getBlackBox", "[]").get(0).startsWith("OK "));
	}

	@Test
	public void pendingAsyncRequestIsFailedByANewInitAndByReset() throws Exception {
		call("initWithOptions", OPTIONS);
		String cancelled = "重新初始化或重置已取消未完成的 getBlackBoxAsync 请求";
		// No settle yet, so the request is still open when the second init comes and fails it.
		String pending = host.exec(plugin, "getBlackBoxAsync", "[]");
		host.exec(plugin, "initWithOptions", OPTIONS);
		host.settle();
		assertEquals(Arrays.asList(error("SDK_CALL_FAILED", cancelled)), host.repliesTo(pending));

		pending = host.exec(plugin, "getBlackBoxAsync", "[]");
		plugin.onReset();
		host.settle();
		assertEquals(Arrays.asList(error("SDK_CALL_FAILED", cancelled)), host.repliesTo(pending));
		// After onReset the plugin counts as not initialized again.
		assertEquals(Arrays.asList(error("NOT_INITIALIZED", "调用 getBlackBox 前请先执行 initWithOptions")), call("getBlackBox", "[]"));
	}
}
