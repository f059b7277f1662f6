// Does Cordova's part for the plugins: creates and initializes them, calls their actions with JSON arguments, keeps and prints each reply.
package cordovahost;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.robolectric.util.ReflectionHelpers;

public class CordovaHost {
	private final List<String> replies = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * A single thread, where Cordova's own interface uses a cached pool, so work a plugin hands to
	 * getThreadPool() runs one task at a time, in order.
	 */
	private final ExecutorService pool = Executors.newSingleThreadExecutor();
	private final CordovaInterface cordova;
	private final CordovaWebView webView;
	private int calls;

	public CordovaHost(Context context) {
		// The activity has no window: its context is the one given.
		AppCompatActivity activity = new AppCompatActivity();
		ReflectionHelpers.setField(activity, "mBase", context);
		cordova = new CordovaInterfaceImpl(activity, pool);
		// The web view only carries the replies back: here they are kept and printed.
		webView = (CordovaWebView) Proxy.newProxyInstance(CordovaWebView.class.getClassLoader(),
				new Class<?>[] { CordovaWebView.class }, (proxy, method, args) -> {
					if (method.getDeclaringClass() == Object.class) {
						return method.invoke(this, args);
					}
					if ("sendPluginResult".equals(method.getName())) {
						PluginResult result = (PluginResult) args[0];
						String reply = args[1] + " " + PluginResult.Status.values()[result.getStatus()] + " "
								+ (result.getMessageType() == PluginResult.MESSAGE_TYPE_STRING ? result.getStrMessage() : result.getMessage())
								+ (result.getKeepCallback() ? " (keep)" : "");
						replies.add(reply);
						System.out.println("  <- " + reply);
					}
					return null;
				});
	}

	public <T extends CordovaPlugin> T add(T plugin, String service) {
		// Empty preferences: a plugin reads no config.xml setting here, only its defaults.
		plugin.privateInitialize(service, cordova, webView, new CordovaPreferences());
		return plugin;
	}

	/** Calls an action as the bridge does; returns the call's id (the service name and a number). */
	public String exec(CordovaPlugin plugin, String action, String args) throws JSONException {
		String id = plugin.getServiceName() + (++calls);
		System.out.println(id + " -> " + action + " " + args);
		CallbackContext callbackContext = new CallbackContext(id, webView);
		// A JSONException from execute reaches the caller here, whereas Cordova's plugin manager
		// answers the call with JSON_EXCEPTION.
		if (!plugin.execute(action, args, callbackContext)) {
			callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.INVALID_ACTION));
		}
		return id;
	}

	/** Waits for the plugins' work on the thread pool, then delivers what they posted to the main thread. */
	public void settle() throws Exception {
		pool.submit(() -> { }).get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The replies to one call, oldest first, without the id. */
	public List<String> repliesTo(String id) {
		List<String> found = new ArrayList<String>();
		synchronized (replies) {
			for (String reply : replies) {
				if (reply.startsWith(id + " ")) {
					found.add(reply.substring(id.length() + 1));
				}
			}
		}
		return found;
	}
}
