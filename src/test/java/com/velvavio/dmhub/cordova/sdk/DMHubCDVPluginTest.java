/*
 * Checks DMHubCDVPlugin through a CordovaHost under Robolectric. It covers which actions need
 * initSdk first, how missing or ill-typed arguments are answered, and what the SDK records once a
 * call gets through. Replies are read straight after exec with no settle step, so every answer is
 * expected during the call itself. The recorded events are read back from the log lines
 * Robolectric captures under the tag DMHubSDK, one JSON object each.
 */
package com.velvavio.dmhub.cordova.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import cordovahost.CordovaHost;

@RunWith(RobolectricTestRunner.class)
public class DMHubCDVPluginTest {
	/**
	 * Every successful call answers errcode 0 with the OK status.
	 */
	private static final String OK = "OK {\"errcode\":0}";

	private CordovaHost host;
	private DMHubCDVPlugin plugin;

	@Before
	public void setUp() {
		host = new CordovaHost(RuntimeEnvironment.getApplication());
		plugin = host.add(new DMHubCDVPlugin(), "DMHub");
	}

	private List<String> call(String action, String args) throws Exception {
		return host.repliesTo(host.exec(plugin, action, args));
	}

	/** The events the SDK recorded since the last look. */
	private List<JSONObject> events() throws Exception {
		// Each captured line must parse as a JSON object, or the test fails here.
		List<JSONObject> events = new java.util.ArrayList<JSONObject>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DMHubSDK")) {
			events.add(new JSONObject(item.msg));
		}
		ShadowLog.clear();
		return events;
	}

	@Test
	public void callsBeforeInitAnswerNoInitAndMissingParametersParamError() throws Exception {
		List<String> noInit = Arrays.asList("ERROR {\"errcode\":1,\"errmsg\":\"Sdk no init\"}");
		for (String action : new String[] { "setIdentity", "currentIdentity", "track", "trackMap", "trackOpenView", "trackExitView" }) {
			// Before initSdk each of these answers errcode 1, whatever its arguments.
			assertEquals(action, noInit, call(action, "[\"a\",{}]"));
		}
		// clearIdentity answers OK even before init, and initSdk needs no configuration object.
		assertEquals(Arrays.asList(OK), call("clearIdentity", "[]"));
		assertEquals(Arrays.asList(OK), call("initSdk", "[]"));
		List<String> paramError = Arrays.asList("ERROR {\"errcode\":2,\"errmsg\":\"Invalid arguments\"}");
		assertEquals(paramError, call("setIdentity", "[\"mobile\"]"));
		assertEquals(paramError, call("track", "[]"));
		assertEquals(paramError, call("trackMap", "[\"e\"]"));
		assertEquals(paramError, call("trackOpenView", "[]"));
		assertEquals(paramError, call("trackExitView", "[]"));
		// Properties given as a string rather than an object fail while being read, with the read
		// error appended after the comma.
		assertTrue(call("trackMap", "[\"e\",\"size\"]").get(0).startsWith("ERROR Failed to read parameter properties,"));
		assertEquals(Arrays.asList("INVALID_ACTION Invalid action"), call("flush", "[]"));
	}

	@Test
	public void badConfigurationIsRefusedWithTheKeyThatFailedAndAGoodOneIsTakenAfterIt() throws Exception {
		// The failing key is named, then org.json's conversion message; this failed init does not
		// stop the next initSdk from succeeding.
		assertEquals(Arrays.asList("ERROR Failed to read parameter flushInterval,Value soon at flushInterval of type java.lang.String cannot be converted to long"),
				call("initSdk", "[{\"debug\":true,\"flushInterval\":\"soon\"}]"));
		assertEquals(Arrays.asList(OK), call("initSdk", "[{\"appId\":\"a2\",\"flushInterval\":15}]"));
		// Drops what init logged, so events() sees only the track event.
		ShadowLog.clear();
		assertEquals(Arrays.asList(OK), call("track", "[\"launch\"]"));
		assertEquals("a2", events().get(0).getString("appId"));
	}

	@Test
	public void identityAndEventsReachTheSdkAfterInit() throws Exception {
		// The text "1500.9" is taken for flushInterval because org.json reads a numeric string as
		// a long by truncating it to 1500; a null endpoint is taken too.
		assertEquals(Arrays.asList(OK), call("initSdk", "[{\"appId\":\"a1\",\"debug\":true,\"flushInterval\":\"1500.9\",\"endpoint\":null}]"));
		ShadowLog.clear();
		// A number beyond int range still comes back as the text "13800000000".
		assertEquals(Arrays.asList(OK), call("setIdentity", "[\"mobile\",13800000000]"));
		assertEquals(Arrays.asList("OK {\"errcode\":0,\"type\":\"mobile\",\"value\":\"13800000000\"}"), call("currentIdentity", "[]"));
		// Arguments after the event name are ignored.
		assertEquals(Arrays.asList(OK), call("track", "[\"launch\",\"ignored\"]"));
		assertEquals(Arrays.asList(OK), call("trackMap", "[\"order\",{\"size\":\"large\",\"toppings\":[\"ham\"],\"note\":null}]"));
		assertEquals(Arrays.asList(OK), call("trackOpenView", "[\"menu\"]"));
		assertEquals(Arrays.asList(OK), call("trackExitView", "[\"menu\"]"));
		assertEquals(Arrays.asList(OK), call("clearIdentity", "[]"));
		// With no identity the status is still OK, but errcode is 3.
		assertEquals(Arrays.asList("OK {\"errcode\":3,\"errmsg\":\"currentIdentity is null\"}"), call("currentIdentity", "[]"));
		assertEquals(Arrays.asList(OK), call("track", "[\"logout\"]"));

		List<JSONObject> events = events();
		// Only the five track calls log events: launch, order, the view open, the view exit and
		// logout; the identity calls log none.
		assertEquals(5, events.size());
		assertEquals("launch", events.get(0).getString("event"));
		assertEquals("a1", events.get(0).getString("appId"));
		assertEquals("13800000000", events.get(0).getString("identityValue"));
		JSONObject order = events.get(1).getJSONObject("properties");
		assertEquals("large", order.getString("size"));
		assertEquals("ham", order.getJSONArray("toppings").getString(0));
		assertTrue(order.isNull("note"));
		assertEquals("menu", events.get(2).getJSONObject("properties").getString("targetName"));
		assertEquals("exit_mobile_view", events.get(3).getString("event"));
		assertTrue(events.get(3).getJSONObject("properties").getLong("viewDuration") >= 0);
		// After clearIdentity the event carries no identity type.
		assertTrue(!events.get(4).has("identityType"));
	}
}
