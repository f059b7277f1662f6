/*
 * Checks how the HTTP engine posts a call, parses the answer and reports it, using a JDK
 * HttpServer on a free loopback port in place of the shop's server. Each test sets the canned
 * status and body, calls invokeAsync with a Recorder, and waits until the expected number of
 * callbacks have arrived. The server's handler logs the method and URI of every request in calls
 * and keeps the last request body, so a test can check what the engine sent. A new temporary cache
 * directory per test means cache mode always starts empty.
 */
package android.common.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.common.Guid;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.bralenor.pizza.invokeitems.account.LoginInvokeItem;

@RunWith(RobolectricTestRunner.class)
public class HttpInvokeEngineTest {

	private HttpServer server;
	private HttpInvokeEngine engine;
	private final List<String> calls = new ArrayList<String>();
	/**
	 * The handler runs on the server's thread and reads status and answer on each request, so a
	 * test can change them between two calls; volatile makes the test thread's writes visible
	 * there.
	 */
	private volatile int status = 200;
	private volatile String answer;
	private volatile String lastBody;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, which is read back when the base URL is built
		// below.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			lastBody = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			calls.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
			// answer must be set before any request reaches the handler.
			byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
			// The length is the UTF-8 byte count, not the character count, so answers with
			// non-ASCII text are still framed correctly.
			exchange.sendResponseHeaders(status, bytes.length);
			OutputStream out = exchange.getResponseBody();
			out.write(bytes);
			out.close();
		});
		server.start();
		File cache = Files.createTempDirectory("http-cache").toFile();
		// The engine builds its request URLs from this base, so a login ends up at
		// /ShopWS/users/Login.
		engine = new HttpInvokeEngine("http://127.0.0.1:" + server.getAddress().getPort() + "/ShopWS", cache);
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	/** Records the callbacks in the order they come, as "success/failure" and "cache/network". */
	private static class Recorder implements HttpEngineCallback {
		final List<String> events = new ArrayList<String>();
		final List<Object> results = new ArrayList<Object>();

		@Override
		public void handleSuccess(HttpInvokeItem item, boolean isFromCache) {
			events.add("success " + (isFromCache ? "cache" : "network"));
			results.add(item.getResultObject());
		}

		@Override
		public void handleFailure(HttpInvokeItem item, boolean isFromCache) {
			events.add("failure " + (isFromCache ? "cache" : "network"));
		}
	}

	/**
	 * Polls for up to 10 seconds, running whatever has been posted to the main looper each round
	 * and sleeping 10 ms so the work on other threads can go on. The last idle and the exact count
	 * check mean that an extra callback fails the test as surely as a missing one, and the failure
	 * message shows the events.
	 */
	private static void waitFor(Recorder recorder, int events) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (recorder.events.size() < events && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(recorder.events.toString(), events, recorder.events.size());
	}

	@Test
	public void loginIsPostedAndItsAnswerParsed() throws Exception {
		Guid userId = Guid.newGuid();
		// The id is sent in upper case, so the final check also shows that the parsed Guid equals
		// the one generated here.
		answer = "{\"Code\":0,\"UserId\":\"" + userId.toString().toUpperCase() + "\",\"NickName\":\"Li\"}";
		LoginInvokeItem item = new LoginInvokeItem("li@example.com", "secret");
		Recorder recorder = new Recorder();

		engine.invokeAsync(item, HttpInvokeEngine.MODE_NETWORK, true, recorder);
		waitFor(recorder, 1);

		assertEquals("[success network]", recorder.events.toString());
		assertEquals("[POST /ShopWS/users/Login]", calls.toString());
		JSONObject body = new JSONObject(lastBody);
		assertEquals("li@example.com", body.getString("Name"));
		assertEquals("secret", body.getString("Password"));
		assertEquals(1, body.getInt("AccountType"));
		assertEquals(userId, item.getOutPut().userId);
		assertEquals("Li", item.getOutPut().nickName);
	}

	@Test
	public void cacheModeAnswersFromCacheFirstThenFromNetwork() throws Exception {
		answer = "{\"Code\":0,\"NickName\":\"first\"}";
		Recorder first = new Recorder();
		// With an empty cache the cache step fails and the network step succeeds and fills the
		// cache. The second call then gets "first" from the cache before "second" from the
		// network, always in that order.
		engine.invokeAsync(new LoginInvokeItem("13800000000", "pw"), HttpInvokeEngine.MODE_CACHE_THEN_NETWORK, true, first);
		waitFor(first, 2);
		assertEquals("[failure cache, success network]", first.events.toString());

		answer = "{\"Code\":0,\"NickName\":\"second\"}";
		Recorder second = new Recorder();
		engine.invokeAsync(new LoginInvokeItem("13800000000", "pw"), HttpInvokeEngine.MODE_CACHE_THEN_NETWORK, true, second);
		waitFor(second, 2);
		assertEquals("[success cache, success network]", second.events.toString());
		assertEquals("first", ((LoginInvokeItem.Result) second.results.get(0)).nickName);
		assertEquals("second", ((LoginInvokeItem.Result) second.results.get(1)).nickName);
		assertEquals(0, ((LoginInvokeItem.Result) second.results.get(1)).code);
	}

	@Test
	public void serverErrorAndUnparsableAnswerFail() throws Exception {
		// The body is valid JSON, so the failure comes from the 500 status alone; the next call
		// fails on the body alone.
		status = 500;
		answer = "{\"Code\":0}";
		Recorder error = new Recorder();
		LoginInvokeItem failed = new LoginInvokeItem("a@b.c", "pw");
		engine.invokeAsync(failed, HttpInvokeEngine.MODE_NETWORK, true, error);
		waitFor(error, 1);
		assertEquals("[failure network]", error.events.toString());

		status = 200;
		answer = "<html>not json</html>";
		Recorder unparsable = new Recorder();
		engine.invokeAsync(new LoginInvokeItem("a@b.c", "pw"), HttpInvokeEngine.MODE_NETWORK, true, unparsable);
		waitFor(unparsable, 1);
		assertEquals("[failure network]", unparsable.events.toString());
		// A call that failed leaves its item without a result object.
		assertTrue(failed.getResultObject() == null);
	}
}
