/*
 * Bridges JavaScript actions to the TDRisk SDK. execute routes each action to a handler that
 * checks plugin state, runs SDK work on Cordova's thread pool and answers through the
 * CallbackContext, either as an OK result or as an ERROR carrying JSON text. One internal SDK
 * error-code listener is installed once and sends every code to dispatchErrorCodeEvent, which
 * updates the blocked state and forwards the event to at most one JavaScript listener. Shared
 * state is guarded by the instance lock: the init generation, initialized and blocked flags, last
 * error and the single pending async request. initWithOptions must succeed before blackbox calls
 * are served, and a reset or destroy clears everything.
 */
package com.telriren.cordova;

import android.util.Log;

import com.telriren.mobrisk.TDErrorCodeCallback;
import com.telriren.mobrisk.TDRisk;
import com.telriren.mobrisk.TDRiskCallback;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrustdeviceCordova extends CordovaPlugin {

    private static final String TAG = "TrustdeviceCordova";

    private static final String EVENT_TYPE_LISTENER_READY = "listenerReady";
    private static final String EVENT_TYPE_ERROR = "error";

    /**
     * These codes make isBlockingErrorCode return true; any other code is only forwarded and
     * leaves blackbox calls allowed.
     */
    private static final int ERROR_CODE_INVALID_ARGUMENT = 200;
    private static final int ERROR_CODE_APP_KEY_EXPIRED = 201;
    private static final int ERROR_CODE_TIMEOUT = 301;
    private static final int ERROR_CODE_NETWORK = 302;
    private static final int ERROR_CODE_ABI = 400;

    /**
     * The single JavaScript context that receives error events; a context that is replaced or
     * cleared gets a final listenerReleased event, sent with keepCallback false.
     */
    private CallbackContext errorCodeCallbackContext;
    /**
     * Volatile because the blackbox handlers read it on the calling thread without the lock, while
     * pool threads write it under the lock.
     */
    private volatile boolean initialized = false;
    /**
     * Each clearRuntimeState bumps this, so a stale init cannot mark the plugin ready: init A gets
     * 1, init B bumps it to 2, and A's late setInitialized(1, true) is ignored.
     */
    private long initGeneration = 0L;
    /**
     * Lets ensureInternalErrorCodeListener install the SDK listener only once, until
     * clearErrorCodeListener resets the flag.
     */
    private boolean internalErrorListenerRegistered = false;
    private boolean sdkBlocked = false;
    private int lastSdkErrorCode = 0;
    private String lastSdkErrorMsg = null;
    /**
     * Grows with each async request; only the SDK callback holding the current id may take
     * pendingAsyncCallbackContext.
     */
    private long pendingAsyncRequestId = 0L;
    private CallbackContext pendingAsyncCallbackContext;

    @Override
    protected void pluginInitialize() {
        // A failure here is only logged; handleInit and handleSetOnErrorCodeListener try the
        // registration again and report a failure to JavaScript.
        if (!ensureInternalErrorCodeListener()) {
            Log.w(TAG, "插件初始化时注册 Android 内部错误码监听失败");
        }
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if ("initWithOptions".equals(action)) {
            // Missing args, or a first argument that is not an object, give null options, and
            // validateInitOptions decides what to do with that.
            JSONObject options = args != null && args.length() > 0 ? args.optJSONObject(0) : null;
            handleInit(options, callbackContext);
            return true;
        }

        if ("setOnErrorCodeListener".equals(action)) {
            handleSetOnErrorCodeListener(callbackContext);
            return true;
        }

        if ("getSDKVersion".equals(action)) {
            handleGetSdkVersion(callbackContext);
            return true;
        }

        if ("getBlackBox".equals(action)) {
            handleGetBlackBox(callbackContext);
            return true;
        }

        if ("getBlackBoxAsync".equals(action)) {
            handleGetBlackBoxAsync(callbackContext);
            return true;
        }

        // Cordova treats false as an unknown action and reports it to JavaScript.
        return false;
    }

    @Override
    public void onReset() {
        // Releases the JavaScript listener, clears runtime state and detaches the SDK listener
        // before the page is reset.
        clearErrorCodeListener();
        super.onReset();
    }

    @Override
    public void onDestroy() {
        clearErrorCodeListener();
        super.onDestroy();
    }

    private void handleInit(final JSONObject options, final CallbackContext callbackContext) {
        String validationMessage = TelrirenRiskUtils.validateInitOptions(options);
        if (validationMessage != null) {
            sendError(callbackContext, "INVALID_ARGUMENT", validationMessage, null);
            return;
        }
        // Runs before the SDK call, so blackbox calls are refused while this init is in flight and
        // any pending async request is failed.
        final long generation = clearRuntimeState();
        // After a reset the registered flag is false, so this step installs the SDK listener again
        // before initializing.
        if (!ensureInternalErrorCodeListener()) {
            sendError(callbackContext, "SDK_CALL_FAILED", "注册 Android 内部错误码监听失败", null);
            return;
        }

        // The SDK work runs on a pool thread and the result is sent later through callbackContext.
        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    TDRisk.Builder builder = TelrirenRiskUtils.buildRiskOptions(options);
                    TDRisk.initWithOptions(cordova.getContext(), builder);
                    // Set only after initWithOptions returns without throwing, and only if no
                    // reset or later init has cleared the state since. A failed init leaves
                    // blackbox calls refused with NOT_INITIALIZED.
                    setInitialized(generation, true);
                    callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
                } catch (Throwable throwable) {
                    Log.e(TAG, "Android SDK 初始化失败", throwable);
                    setInitialized(generation, false);
                    sendError(callbackContext, "SDK_INIT_FAILED", "Android SDK 初始化失败", throwable);
                }
            }
        });
    }

    private void handleSetOnErrorCodeListener(final CallbackContext callbackContext) {
        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!ensureInternalErrorCodeListener()) {
                        sendError(callbackContext, "SDK_CALL_FAILED", "注册 Android 内部错误码监听失败", null);
                        return;
                    }
                    // Any earlier listener context receives listenerReleased and is closed before
                    // this one takes over.
                    replaceErrorCodeCallbackContext(callbackContext);

                    PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, createListenerEvent(EVENT_TYPE_LISTENER_READY, 0, null));
                    // Keeping the callback open lets dispatchErrorCodeEvent send later error
                    // events on the same context.
                    pluginResult.setKeepCallback(true);
                    callbackContext.sendPluginResult(pluginResult);
                } catch (Throwable throwable) {
                    Log.e(TAG, "注册 Android 错误码监听失败", throwable);
                    sendError(callbackContext, "SDK_CALL_FAILED", "注册 Android 错误码监听失败", throwable);
                }
            }
        });
    }

    private void handleGetSdkVersion(CallbackContext callbackContext) {
        callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, TelrirenRiskUtils.safeSdkVersion()));
    }

    private void handleGetBlackBox(final CallbackContext callbackContext) {
        // Checked on the calling thread, so a call made before init, or while blocked, fails at
        // once without queuing work.
        if (!initialized) {
            sendError(callbackContext, "NOT_INITIALIZED", "调用 getBlackBox 前请先执行 initWithOptions", null);
            return;
        }
        if (isSdkBlocked()) {
            sendBlockedSdkError(callbackContext, "调用 getBlackBox 前检测到 SDK 致命错误状态");
            return;
        }

        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String blackbox = TDRisk.getBlackBox();
                    // A null blackbox is sent as an empty string.
                    callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, blackbox == null ? "" : blackbox));
                } catch (Throwable throwable) {
                    Log.e(TAG, "获取 Android blackbox 失败", throwable);
                    sendError(callbackContext, "SDK_CALL_FAILED", "获取 Android blackbox 失败", throwable);
                }
            }
        });
    }

    private void handleGetBlackBoxAsync(final CallbackContext callbackContext) {
        if (!initialized) {
            sendError(callbackContext, "NOT_INITIALIZED", "调用 getBlackBoxAsync 前请先执行 initWithOptions", null);
            return;
        }
        if (isSdkBlocked()) {
            sendBlockedSdkError(callbackContext, "调用 getBlackBoxAsync 前检测到 SDK 致命错误状态");
            return;
        }

        // Registered before the task is queued, so a reset or a blocking error that arrives before
        // the SDK answers can still fail this request. An older pending request is failed right
        // away.
        final long requestId = registerPendingAsyncCallback(callbackContext);
        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    TDRisk.getBlackBoxAsync(new TDRiskCallback() {
                        @Override
                        public void onEvent(String blackBox) {
                            // Returns null if this request was replaced, cleared or already
                            // answered, so each context gets one result. Example: request 3 is
                            // replaced by request 4, and request 3's callback then finds id 4 and
                            // drops its blackbox.
                            CallbackContext pending = consumePendingAsyncCallback(requestId);
                            if (pending == null) {
                                return;
                            }
                            pending.sendPluginResult(new PluginResult(PluginResult.Status.OK, blackBox == null ? "" : blackBox));
                        }
                    });
                } catch (Throwable throwable) {
                    Log.e(TAG, "异步获取 Android blackbox 失败", throwable);
                    // The same consume step keeps an error from being sent to a context that was
                    // already answered or handed over.
                    CallbackContext pending = consumePendingAsyncCallback(requestId);
                    if (pending != null) {
                        sendError(pending, "SDK_CALL_FAILED", "异步获取 Android blackbox 失败", throwable);
                    }
                }
            }
        });
    }

    private synchronized void replaceErrorCodeCallbackContext(CallbackContext callbackContext) {
        // Registering the same context again does not release it.
        if (errorCodeCallbackContext != null && errorCodeCallbackContext != callbackContext) {
            PluginResult replaced = new PluginResult(PluginResult.Status.OK, createListenerEvent("listenerReleased", 0, null));
            replaced.setKeepCallback(false);
            errorCodeCallbackContext.sendPluginResult(replaced);
        }
        errorCodeCallbackContext = callbackContext;
    }

    private void dispatchErrorCodeEvent(int errorCode, String errorMsg) {
        // Blocked state is set before the event is forwarded, so a getBlackBox made in reaction to
        // the event is already refused.
        handleSdkErrorCode(errorCode, errorMsg);

        CallbackContext target;
        // Only the read happens under the lock; the send runs outside it.
        synchronized (this) {
            target = errorCodeCallbackContext;
        }
        // With no JavaScript listener, the code still affects the blocked state but is not sent
        // anywhere.
        if (target == null) {
            return;
        }

        PluginResult pluginResult = new PluginResult(
                PluginResult.Status.OK,
                createListenerEvent(EVENT_TYPE_ERROR, errorCode, errorMsg)
        );
        pluginResult.setKeepCallback(true);
        target.sendPluginResult(pluginResult);
    }

    private synchronized void clearErrorCodeListener() {
        if (errorCodeCallbackContext != null) {
            PluginResult cleared = new PluginResult(PluginResult.Status.OK, createListenerEvent("listenerReleased", 0, null));
            cleared.setKeepCallback(false);
            errorCodeCallbackContext.sendPluginResult(cleared);
            errorCodeCallbackContext = null;
        }
        // This also fails any pending async request and bumps the generation, so an init still
        // running cannot mark the plugin initialized.
        clearRuntimeState();
        // The flag is cleared before the SDK call, so the next ensureInternalErrorCodeListener
        // installs the listener again even if clearing it throws.
        internalErrorListenerRegistered = false;
        try {
            TDRisk.setOnErrorCodeListener(null);
        } catch (Throwable throwable) {
            Log.w(TAG, "清理 Android 错误码监听失败", throwable);
        }
    }

    private synchronized boolean ensureInternalErrorCodeListener() {
        // Returns true without calling the SDK again once the listener is installed.
        if (internalErrorListenerRegistered) {
            return true;
        }
        try {
            TDRisk.setOnErrorCodeListener(new TDErrorCodeCallback() {
                @Override
                public void onResult(int errorCode, String errorMsg) {
                    dispatchErrorCodeEvent(errorCode, errorMsg);
                }
            });
            internalErrorListenerRegistered = true;
            return true;
        } catch (Throwable throwable) {
            internalErrorListenerRegistered = false;
            Log.e(TAG, "注册 Android 内部错误码监听失败", throwable);
            return false;
        }
    }

    private synchronized long clearRuntimeState() {
        initGeneration++;
        initialized = false;
        sdkBlocked = false;
        lastSdkErrorCode = 0;
        lastSdkErrorMsg = null;
        CallbackContext pending = clearPendingAsyncCallback();
        if (pending != null) {
            sendError(pending, "SDK_CALL_FAILED", "重新初始化或重置已取消未完成的 getBlackBoxAsync 请求", null);
        }
        // handleInit passes the returned generation to setInitialized when its pool task finishes.
        return initGeneration;
    }

    private synchronized void setInitialized(long generation, boolean value) {
        if (generation == initGeneration) {
            initialized = value;
        }
    }

    private synchronized boolean isSdkBlocked() {
        return sdkBlocked;
    }

    private synchronized void blockSdk(int errorCode, String errorMsg) {
        sdkBlocked = true;
        lastSdkErrorCode = errorCode;
        // A null message is stored as an empty string, which sendBlockedSdkError then leaves out.
        lastSdkErrorMsg = errorMsg == null ? "" : errorMsg;
    }

    // Error codes after which blackbox calls are refused until the SDK is initialized again.
    private synchronized boolean isBlockingErrorCode(int errorCode) {
        return errorCode == ERROR_CODE_INVALID_ARGUMENT
                || errorCode == ERROR_CODE_APP_KEY_EXPIRED
                || errorCode == ERROR_CODE_TIMEOUT
                || errorCode == ERROR_CODE_NETWORK
                || errorCode == ERROR_CODE_ABI;
    }

    private void handleSdkErrorCode(int errorCode, String errorMsg) {
        // A code that is not blocking changes no state here and is only forwarded.
        if (!isBlockingErrorCode(errorCode)) {
            return;
        }
        blockSdk(errorCode, errorMsg);
        // The pending async request is failed now with the blocked error, and its later SDK
        // callback then finds nothing to consume.
        CallbackContext pending = clearPendingAsyncCallback();
        if (pending != null) {
            sendBlockedSdkError(pending, "异步获取 blackbox 期间收到 SDK 错误码");
        }
    }

    private void sendBlockedSdkError(CallbackContext callbackContext, String prefix) {
        int errorCode;
        String errorMsg;
        synchronized (this) {
            errorCode = lastSdkErrorCode;
            errorMsg = lastSdkErrorMsg;
        }

        StringBuilder message = new StringBuilder(prefix);
        // Example: code 302 with message "x" appends （errorCode=302）：x to the prefix. A cleared
        // state (code 0, null message) leaves only the prefix.
        if (errorCode != 0) {
            message.append("（errorCode=").append(errorCode).append("）");
        }
        if (errorMsg != null && !errorMsg.isEmpty()) {
            message.append("：").append(errorMsg);
        }
        sendError(callbackContext, "SDK_CALL_FAILED", message.toString(), null);
    }

    private synchronized long registerPendingAsyncCallback(CallbackContext callbackContext) {
        // The request being replaced is answered at once so it does not wait forever; its SDK
        // callback later finds a newer id and is ignored.
        if (pendingAsyncCallbackContext != null) {
            sendError(pendingAsyncCallbackContext, "SDK_CALL_FAILED", "新的 getBlackBoxAsync 请求已替换上一个未完成请求", null);
        }
        pendingAsyncRequestId++;
        pendingAsyncCallbackContext = callbackContext;
        return pendingAsyncRequestId;
    }

    private synchronized CallbackContext consumePendingAsyncCallback(long requestId) {
        // A null context means the request was already consumed or cleared; a different id means
        // it was replaced.
        if (pendingAsyncCallbackContext == null || pendingAsyncRequestId != requestId) {
            return null;
        }
        CallbackContext callbackContext = pendingAsyncCallbackContext;
        pendingAsyncCallbackContext = null;
        return callbackContext;
    }

    /**
     * Unlike consume, this takes the context whatever its id; the reset and blocking-error paths
     * use it.
     */
    private synchronized CallbackContext clearPendingAsyncCallback() {
        CallbackContext callbackContext = pendingAsyncCallbackContext;
        pendingAsyncCallbackContext = null;
        return callbackContext;
    }

    private JSONObject createListenerEvent(String type, int errorCode, String errorMsg) {
        JSONObject result = new JSONObject();
        try {
            result.put("type", type);
            // Only error events carry errorCode and errorMsg; listenerReady and listenerReleased
            // events carry just the type.
            if (EVENT_TYPE_ERROR.equals(type)) {
                result.put("errorCode", errorCode);
                result.put("errorMsg", errorMsg == null ? "" : errorMsg);
            }
        } catch (JSONException jsonException) {
            Log.w(TAG, "构造错误码事件失败", jsonException);
        }
        return result;
    }

    private void sendError(CallbackContext callbackContext, String code, String message, Throwable throwable) {
        try {
            JSONObject error = new JSONObject();
            error.put("code", code);
            error.put("message", message);
            // details is added only when the throwable has a message.
            if (throwable != null && throwable.getMessage() != null) {
                error.put("details", throwable.getMessage());
            }
            // The error is sent as JSON text, not as a JSONObject, so JavaScript receives a string
            // such as {"code":"NOT_INITIALIZED","message":...} that it must parse.
            PluginResult pluginResult = new PluginResult(PluginResult.Status.ERROR, error.toString());
            callbackContext.sendPluginResult(pluginResult);
        } catch (JSONException jsonException) {
            // If building the JSON fails, a fixed INTERNAL_ERROR string is sent so the call still
            // gets an answer.
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, "{\"code\":\"INTERNAL_ERROR\",\"message\":\"插件调用失败\"}"));
        }
    }
}
