/*
 * Bridges calls from a Cordova web view to the static DMHubSDK API and answers each one through
 * its CallbackContext. execute picks a handler by the action string; each handler checks its
 * arguments, makes one SDK call and replies with a JSON object holding an "errcode" from Code. The
 * shared mHasInit flag imposes an order: initSdk must succeed first, and until then every other
 * action except clearIdentity answers with a NO_INIT error. Failures come back in two shapes: a
 * JSON object with errcode and errmsg for missing init or too few arguments, or a plain message
 * string from onError.
 */
package com.velvavio.dmhub.cordova.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.selmeno.dmhubsdk.Configuration;
import com.selmeno.dmhubsdk.DMHubSDK;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DMHubCDVPlugin extends CordovaPlugin {
	/**
	 * Set only in handleInitSdk, after DMHubSDK.init returns, and read by every handler before it
	 * calls the SDK; it belongs to this plugin instance.
	 */
	private boolean mHasInit = false;
	/**
	 * Log tag used by handleTrackMap when it logs each property key.
	 */
	public static final String TAG = "DMHubCDVSDK";
	
	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		super.initialize(cordova, webView);
	}

	/**
	 * Returns false only for an unknown action, telling Cordova that this plugin does not handle
	 * it. A known action returns true even when it fails, because the failure has already gone to
	 * the callback.
	 */
	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {

		// Any exception a handler lets through, including a JSONException from building a reply,
		// is caught here and sent as a plain string, for example "track call fail,<message>", with
		// no errcode.
		try {
				if ("initSdk".equals(action)) {
					handleInitSdk(args, callbackContext);
				} 
				else if ("setIdentity".equals(action)) {
					handleSetIdentity(args, callbackContext);
				} 
				else if ("currentIdentity".equals(action)) {
					handleCurrentIdentity(callbackContext);
				}
				else if ("clearIdentity".equals(action)) {
					// Unlike the other actions, this branch has no mHasInit check and replies
					// success even before initSdk.
					JSONObject ret = new JSONObject();
					DMHubSDK.clearIdentity();
					ret.put("errcode", Code.SUCCESS);
		    		callbackContext.success(ret);
				}
				else if ("trackMap".equals(action)) {
					handleTrackMap(args, callbackContext);
				}
				else if ("track".equals(action)) {
					handleTrack(args, callbackContext);
				}
				else if ("trackOpenView".equals(action)) {
					handleTrackOpenView(args, callbackContext);
				}
				else if ("trackExitView".equals(action)) {
					handleTrackExitView(args, callbackContext);
				}
				else {
					return false;
				}

		} catch (Exception e) {
			onError(callbackContext, action + " call fail," + e.getMessage());
		}

		return true;
	}

  /**
   * Looks up this app's own PackageInfo and returns its package name. Any exception is printed and
   * turned into a null result, so callers must handle null.
   */
  public static synchronized String getPackageName(Context context) 
	{
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.packageName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

  /**
   * Resolves the application label through its resource id. If the label is not a string resource,
   * labelRes is 0, getString throws, and the method prints the trace and returns null.
   */
  public static synchronized String getAppName(Context context) 
	{
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			int labelRes = packageInfo.applicationInfo.labelRes;
			return context.getResources().getString(labelRes);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Sends a bare message string rather than a JSON object, so JS callers see a different error
	 * shape than for NO_INIT or PARAM_ERROR.
	 */
	private void onError(CallbackContext callbackContext, String message) {
		callbackContext.error(message);	
	}

  /**
   * Builds an optional Configuration from an options object in args[0] and starts the SDK with it.
   * Each key is read separately and only when present and not JSON null. A value of the wrong type
   * sends an error naming the key and returns before init, which leaves mHasInit false so the call
   * can be retried.
   */
  private void handleInitSdk(JSONArray args, CallbackContext callbackContext) throws JSONException {
    // Once the flag is set, any later initSdk call only replies success, whatever arguments it
    // carries.
    if(!mHasInit) {
      Configuration configuration = null;
      // With no arguments, or when the first argument is not a JSON object (for example ["x"]),
      // configuration stays null and the SDK is initialised with null.
      if(args != null && args.length() > 0) {
        Object firstArg = args.opt(0);
        if (firstArg instanceof JSONObject) {
          JSONObject options = (JSONObject)firstArg;
          Configuration.Builder builder = new Configuration.Builder();
          try {
            // isNull is true both for a missing key and for an explicit null, so either one leaves
            // the builder's setting untouched.
            if (! options.isNull("debug")) {
              builder.setDebug(options.getBoolean("debug"));
            }
          } catch (Exception e) {
            onError(callbackContext, "Failed to read parameter debug," + e.getMessage());
            return ;
          }
          try {
            if (! options.isNull("appId")) {
              builder.setAppId(options.getString("appId"));
            }
          } catch (Exception e) {
            onError(callbackContext, "Failed to read parameter appId," + e.getMessage());
            return ;
          }
          try {
            if (! options.isNull("endpoint")) {
              builder.setEndpoint(options.getString("endpoint"));
            }
          } catch (Exception e) {
            onError(callbackContext, "Failed to read parameter endpoint," + e.getMessage());
            return ;
          }
          try {
            if (! options.isNull("flushInterval")) {
              builder.setFlushInterval(options.getLong("flushInterval"));
            }
          } catch (Exception e) {
            onError(callbackContext, "Failed to read parameter flushInterval," + e.getMessage());
            return ;
          }
          try {
            if (! options.isNull("bulkUploadLimit")) {
              builder.setBulkUploadLimit(options.getLong("bulkUploadLimit"));
            }
          } catch (Exception e) {
            onError(callbackContext, "Failed to read parameter bulkUploadLimit," + e.getMessage());
            return ;
          }
          try {
            if (! options.isNull("uploadOnlyWifi")) {
              builder.setUploadOnlyWifi(options.getBoolean("uploadOnlyWifi"));
            }
          } catch (Exception e) {
            onError(callbackContext, "Failed to read parameter uploadOnlyWifi," + e.getMessage());
            return ;
          }
          try {
            if (! options.isNull("minimumActiveDuration")) {
              builder.setMinimumActiveDuration(options.getLong("minimumActiveDuration"));
            }
          } catch (Exception e) {
            onError(callbackContext, "Failed to read parameter minimumActiveDuration," + e.getMessage());
            return ;
          }
          try {
            if (! options.isNull("maximumBackgroundDuration")) {
              builder.setMaximumBackgroundDuration(options.getLong("maximumBackgroundDuration"));
            }
          } catch (Exception e) {
            onError(callbackContext, "Failed to read parameter maximumBackgroundDuration," + e.getMessage());
            return ;
          }
          try {
            if (! options.isNull("activeTimeoutDuration")) {
              builder.setActiveTimeoutDuration(options.getLong("activeTimeoutDuration"));
            }
          } catch (Exception e) {
            onError(callbackContext, "Failed to read parameter activeTimeoutDuration," + e.getMessage());
            return ;
          }
          try {
            if (! options.isNull("dataExpiration")) {
              builder.setDataExpiration(options.getLong("dataExpiration"));
            }
          } catch (Exception e) {
            onError(callbackContext, "Failed to read parameter dataExpiration," + e.getMessage());
            return ;
          }
          try {
            if (! options.isNull("jpushAppKey")) {
              builder.setJpushAppKey(options.getString("jpushAppKey"));
            }
          } catch (Exception e) {
            onError(callbackContext, "Failed to read parameter jpushAppKey," + e.getMessage());
            return ;
          }
          try {
            if (! options.isNull("getuiAppKey")) {
              builder.setGetuiAppKey(options.getString("getuiAppKey"));
            }
          } catch (Exception e) {
            onError(callbackContext, "Failed to read parameter getuiAppKey," + e.getMessage());
            return ;
          }
          // Reached only when every present key was read without error.
          configuration = builder.build();
        }
      }
      
      // The current Activity serves as the SDK's context. If init throws, the flag line is
      // skipped, execute reports the failure, and later actions still answer NO_INIT.
      DMHubSDK.init(this.cordova.getActivity(), configuration);
      mHasInit = true;
    }
    // The same success reply goes to the first call and to every repeat call.
    JSONObject ret = new JSONObject();
    ret.put("errcode", Code.SUCCESS);
    callbackContext.success(ret);
  }

	/**
	 * Needs at least two arguments, the identity type and then its value; anything after the
	 * second is ignored.
	 */
	private void handleSetIdentity(JSONArray args, CallbackContext callbackContext) throws JSONException {

		JSONObject ret = new JSONObject();
		if(!mHasInit) {
			ret.put("errcode", Code.NO_INIT);
			ret.put("errmsg", "Sdk no init");
			callbackContext.error(ret);
			return ;
		}
		String identityType, identityValue;
		// For example, ["email"] has length 1 and gets PARAM_ERROR, while ["email", "a@b"] calls
		// setIdentity("email", "a@b").
		if(args.length() > 1) {
			try {
				identityType = args.getString(0);
			} catch (Exception e) {
				onError(callbackContext, "Failed to read parameter identityType," + e.getMessage());
				return ;
			}	
			try {
				identityValue = args.getString(1);
			} catch (Exception e) {
				onError(callbackContext, "Failed to read parameter identityValue," + e.getMessage());
				return ;
			}
			DMHubSDK.setIdentity(identityType, identityValue);
			ret.put("errcode", Code.SUCCESS);
			callbackContext.success(ret);
		} else {
			ret.put("errcode", Code.PARAM_ERROR);
			ret.put("errmsg", "Invalid arguments");
			callbackContext.error(ret);
		}
	}

	/**
	 * A null identity still goes through the success callback, with errcode RECORD_NOT_EXIST, so
	 * JS must check errcode and not only which callback fired.
	 */
	private void handleCurrentIdentity(CallbackContext callbackContext) throws JSONException {
		JSONObject ret = new JSONObject();
		if(!mHasInit) {
			ret.put("errcode", Code.NO_INIT);
			ret.put("errmsg", "Sdk no init");
			callbackContext.error(ret);
			return ;
		}
		DMHubSDK.DMHubIdentity currentIdentity = DMHubSDK.currentIdentity();
		if(currentIdentity != null) {
			ret.put("errcode", Code.SUCCESS);
			ret.put("type", currentIdentity.getType());
			ret.put("value", currentIdentity.getValue());
			callbackContext.success(ret);
		} else {
			ret.put("errcode", Code.RECORD_NOT_EXIST);
			ret.put("errmsg", "currentIdentity is null");
			callbackContext.success(ret);
		}
	}

	/**
	 * Needs at least one argument, the event id; extra arguments are ignored.
	 */
	private void handleTrack(JSONArray args, CallbackContext callbackContext) throws JSONException {

		JSONObject ret = new JSONObject();
		if(!mHasInit) {
			ret.put("errcode", Code.NO_INIT);
			ret.put("errmsg", "Sdk no init");
			callbackContext.error(ret);
			return ;
		}
		String eventId;
		if(args.length() > 0) {
			try {
				eventId = args.getString(0);
	    } catch (Exception e) {
				onError(callbackContext, "Failed to read parameter eventId," + e.getMessage());
				return ;
			}
			DMHubSDK.track(eventId);
			ret.put("errcode", Code.SUCCESS);
			callbackContext.success(ret);
		} else {
			ret.put("errcode", Code.PARAM_ERROR);
			ret.put("errmsg", "Invalid arguments");
			callbackContext.error(ret);
		}

	}

	/**
	 * Needs an event id at index 0 and a JSON object of properties at index 1. It flattens only
	 * the top level of that object into a HashMap, so nested objects and arrays are passed to
	 * trackMap as JSON values.
	 */
	private void handleTrackMap(JSONArray args, CallbackContext callbackContext) throws JSONException {
		JSONObject ret = new JSONObject();
		if(!mHasInit) {
			ret.put("errcode", Code.NO_INIT);
			ret.put("errmsg", "Sdk no init");
			callbackContext.error(ret);
			return ;
		}
		String eventId;
		JSONObject properties;
		if(args.length() > 1) {
			try {
				eventId = args.getString(0);
	    } catch (Exception e) {
				onError(callbackContext, "Failed to read parameter eventId," + e.getMessage());
				return ;
			}
			try {
				properties = args.getJSONObject(1);
			} catch (Exception e) {
				onError(callbackContext, "Failed to read parameter properties," + e.getMessage());
				return ;
			}
			Map<String, Object> paramMap = new HashMap<String, Object>();
			// Keys are copied in the iterator's order. The map is unordered, so the SDK gets no
			// key order.
			Iterator<String> keys = properties.keys();
			while(keys.hasNext()) {
        String key = keys.next();
				Log.d(TAG, "key: " + key);
        // A JSON null property comes through as JSONObject.NULL, not Java null.
        paramMap.put(key, properties.get(key));
    	}
			DMHubSDK.trackMap(eventId, paramMap);
			ret.put("errcode", Code.SUCCESS);
			callbackContext.success(ret);
		} else {
			ret.put("errcode", Code.PARAM_ERROR);
			ret.put("errmsg", "Invalid arguments");
			callbackContext.error(ret);
		}
	}

	/**
	 * Mirrors handleTrackExitView: it checks init, requires a view name at index 0 and reports the
	 * open event for that view.
	 */
	private void handleTrackOpenView(JSONArray args, CallbackContext callbackContext) throws JSONException {
		JSONObject ret = new JSONObject();
		if(!mHasInit) {
			ret.put("errcode", Code.NO_INIT);
			ret.put("errmsg", "Sdk no init");
			callbackContext.error(ret);
			return ;
		}
		String viewName;
		if(args.length() > 0) {
			try {
				viewName = args.getString(0);
	    } catch (Exception e) {
				onError(callbackContext, "Failed to read parameter viewName," + e.getMessage());
				return ;
			}
			DMHubSDK.trackOpenView(viewName);
			ret.put("errcode", Code.SUCCESS);
			callbackContext.success(ret);
		} else {
			ret.put("errcode", Code.PARAM_ERROR);
			ret.put("errmsg", "Invalid arguments");
			callbackContext.error(ret);
		}

	}

	/**
	 * The exit counterpart of handleTrackOpenView, with the same checks and reply shapes.
	 */
	private void handleTrackExitView(JSONArray args, CallbackContext callbackContext) throws JSONException {
		JSONObject ret = new JSONObject();
		if(!mHasInit) {
			ret.put("errcode", Code.NO_INIT);
			ret.put("errmsg", "Sdk no init");
			callbackContext.error(ret);
			return ;
		}
		String viewName;
		if(args.length() > 0) {
			try {
				viewName = args.getString(0);
	    } catch (Exception e) {
				onError(callbackContext, "Failed to read parameter viewName," + e.getMessage());
				return ;
			}
			DMHubSDK.trackExitView(viewName);
			ret.put("errcode", Code.SUCCESS);
			callbackContext.success(ret);
		} else {
			ret.put("errcode", Code.PARAM_ERROR);
			ret.put("errmsg", "Invalid arguments");
			callbackContext.error(ret);
		}
	}

}
