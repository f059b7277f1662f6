/*
 * Queues analytics work as Android Messages on one background HandlerThread and handles it there.
 * Tracked events get device, utm and identity fields added and are stored through DMHubDbAdapter,
 * then uploaded in batches over HTTP. Device info and push registration snapshots are posted when
 * storage reports a change. Callers get the singleton from getInstance, wrap data in a
 * DMHubDescription subclass and post it with a what code; handleMessage casts msg.obj by that
 * code, so the two must match. Failed uploads reschedule FLUSH_QUEUE with exponential backoff, and
 * an unhandled exception or KILL_WORKER quits the looper and clears the handler so the next
 * enqueue starts a fresh thread.
 */
package com.selmeno.dmhubsdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.selmeno.dmhubsdk.internal.DMHubConfig;
import com.selmeno.dmhubsdk.internal.AnalyticsComponents;
import com.selmeno.dmhubsdk.internal.DMHubLog;
import com.selmeno.dmhubsdk.internal.DMHubStorage;
import com.selmeno.dmhubsdk.internal.EventUtils;
import com.selmeno.dmhubsdk.internal.HttpPoster;
import com.selmeno.dmhubsdk.internal.DeviceInfoCollector;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import javax.net.ssl.SSLSocketFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * DMHubSDK 数据策略中心
 */
public class AnalyticsMessages {

    /**
     * Guards the lazy creation of instance in getInstance so two threads racing on the first call
     * cannot build two workers and two handler threads.
     */
    public static final Object instanceLock = new Object();
    public static AnalyticsMessages instance;
    public final Worker worker;
    public final Context context;
    public final DMHubConfig config;
    public final DMHubStorage storage;
    /**
     * Maps a view's targetName to the timestamp of its open_mobile_view event; an exit_mobile_view
     * for the same name reads and removes the entry to compute viewDuration. It is static, so
     * every AnalyticsMessages object shares it.
     */
    public static final Map<String, Long> openViewTimes = new HashMap<>();
    /**
     * Maps getui notification title + content to the time it arrived without a payload, so a later
     * click with a payload can also emit the received event at that earlier time. Cleared once it
     * holds 20 entries.
     */
    public static final Map<String, Long> notificationReceivedTimes = new HashMap<>();

    /**
     * Builds the Worker last; its handler field initializer starts the background thread right
     * away, so a constructed object is ready to take messages.
     */
    public AnalyticsMessages(AnalyticsComponents components) {
        config = components.getConfig();
        storage = components.getStorage();
        context = components.getContext();
        worker = new Worker();
    }

    /**
     * 获取当前类的单例
     * @param components AnalyticsComponents
     * @return AnalyticsMessages
     */
    public static AnalyticsMessages getInstance(AnalyticsComponents components) {
        // Only the first call's components are used; later calls return the same object and ignore
        // their argument, so config and storage cannot be swapped after startup.
        synchronized (instanceLock) {
            if (null == instance) {
                instance = new AnalyticsMessages(components);
            }
            return instance;
        }
    }

    /**
     * 发送 Track 事件的消息
     */
    public static class EventDescription extends DMHubDescription {

        /**
         * immediate is passed unchanged to DMHubDbAdapter.addEvent when the event is stored; this
         * class only carries it.
         */
        public EventDescription(long timestamp, String appName, String eventName, JSONObject properties, boolean immediate) {
            super(timestamp, appName);
            this.eventName = eventName;
            this.properties = properties;
            this.immediate = immediate;
        }

        public final String eventName;
        public final JSONObject properties;
        public final boolean immediate;
    }

    /**
     * 发送设备信息更新的消息
     */
    public static class DeviceInfoDescription extends DMHubDescription {
        /**
         * Carries no payload; the DEVICE_INFO handler collects device data fresh when the message
         * runs, not when it is posted.
         */
        public DeviceInfoDescription(long timestamp, String appName) {
            super(timestamp, appName);
        }
    }

    /**
     * 发送 JPush Intent Extra 的消息
     */
    public static class JpushNotiDescription extends DMHubDescription {
        /**
         * The Intent is kept as is until the worker reads its action and extras in
         * handleJpushNoti.
         */
        public JpushNotiDescription(long timestamp, String appName, Intent intent) {
            super(timestamp, appName);
            this.intent = intent;
        }
        public final Intent intent;
    }

    /**
     * 发送个推 Intent Extra 的消息
     */
    public static class GetuiNotiDescription extends DMHubDescription {
        /**
         * A null payload marks a notification that was only received; handleGetuiNoti then records
         * its arrival time under title + content instead of tracking an event.
         */
        public GetuiNotiDescription(long timestamp, String appName, String title, String content, String payload) {
            super(timestamp, appName);
            this.title = title;
            this.content = content;
            this.payload = payload;
        }
        public final String title;
        public final String content;
        public final String payload;
    }

    /**
     * 发送 Push 设备信息更新的消息
     */
    public static class PushInfoDescription extends DMHubDescription {
        /**
         * A null registrationId makes the PUSH_INFO handler ask the push library for the id
         * through getPushId.
         */
        public PushInfoDescription(long timestamp, String appName, String provider, String registrationId) {
            super(timestamp, appName);
            this.provider = provider;
            this.registrationId = registrationId;
        }
        public final String provider;
        public final String registrationId;
    }


    /**
     * 发送 Set Utm 的消息
     */
    public static class SetUtmDescription extends DMHubDescription {
        /**
         * With clearUtm true the handler resets utm and queues a DEVICE_INFO update; with false it
         * resets when a utm is stored and initialises one otherwise.
         */
        public SetUtmDescription(long timestamp, String appName, boolean clearUtm) {
            super(timestamp, appName);
            this.clearUtm = clearUtm;
        }
        public final boolean clearUtm;
    }

    /**
     * 发送 Set Identify 的消息
     */
    public static class SetIdentityDescription extends DMHubDescription {
        /**
         * When required is true, a missing or blank resulting identity forces a utm reset before
         * device and push info are re-sent.
         */
        public SetIdentityDescription(long timestamp, String appName, String identityType, String identityValue, boolean required) {
            super(timestamp, appName);
            this.identityType = identityType;
            this.identityValue = identityValue;
            this.required = required;
        }
        public final String identityType;
        public final String identityValue;
        /**
         * Unlike the other description fields this one is not final, so it can still change after
         * the message is posted.
         */
        public boolean required;
    }

    /**
     * 发送 FLush Events 的消息
     */
    public static class FlushDescription extends DMHubDescription {
        public FlushDescription(final long timestamp, final String appName) {
            super(timestamp, appName);
        }
    }

    /**
     * 发送 DMHub 通用的消息
     */
    public static class DMHubDescription {
        /**
         * timestamp is in epoch milliseconds; buildEventJson formats it with new Date(timestamp)
         * and the view-duration logic subtracts such values.
         */
        public final String appName;
        public final long timestamp;

        /**
         * Every message type carries these two values; appName also selects the server URL and the
         * rows of table e that a flush sends.
         */
        public DMHubDescription(long timestamp, String appName) {
            this.timestamp = timestamp;
            this.appName = appName;
        }
    }

    /**
     * 设置 Push 的 Identity 信息
     *
     * @param desc 消息内容对象
     */
    public void postSetIdentity(SetIdentityDescription desc) {
        // Posted with no delay, so it runs after every message already due on the worker queue, in
        // posting order.
        Message m = Message.obtain();
        m.what = SET_IDENTITY;
        m.obj = desc;
        worker.enqueue(m, 0);
    }


    /**
     * 发送 Push Info 更新的消息
     *
     * @param desc 消息内容对象
     * @param delay 消息处理的延时时长
     */
    public void postPushInfo(PushInfoDescription desc, long delay) {
        // delay is in milliseconds; the SET_IDENTITY handler passes 3000 so the push update runs
        // after the identity change has been stored.
        Message m = Message.obtain();
        m.what = PUSH_INFO;
        m.obj = desc;
        worker.enqueue(m, delay);
    }


    /**
     * 成员内部类，用以管理消息队列，分发发送消息
     */
    public class Worker {

        /**
         * Holding lock makes the null check and recreation atomic with respect to KILL_WORKER and
         * the error path, which clear handler under the same lock.
         */
        public void enqueue(Message m, long delay) {
            synchronized (lock) {
                if (null == handler) {
                    // handler is null only after a kill or an unhandled exception quit the old
                    // looper; a new thread and handler are created so posting works again.
                    handler = createHandler();
                }
                // sendMessageDelayed with 0 behaves like an immediate post; larger values hold the
                // message for that many milliseconds.
                handler.sendMessageDelayed(m, delay);
            }
        }

        /**
         * Each call starts a new HandlerThread at background priority and binds a new
         * AnalyticsMessageHandler to its looper; the old thread is not reused.
         */
        public Handler createHandler() {
            final HandlerThread thread =
                    new HandlerThread("com.selmeno.dmhubsdk.AnalyticsWorker", Process.THREAD_PRIORITY_BACKGROUND);
            thread.start();
            return new AnalyticsMessageHandler(thread.getLooper());
        }

        /**
         * Processes every message on the worker thread: it prepares shared state, dispatches on
         * msg.what, then decides whether to upload now or schedule a flush.
         */
        public class AnalyticsMessageHandler extends Handler {
            public AnalyticsMessageHandler(Looper looper) {
                super(looper);
            }

            @Override
            public void handleMessage(Message msg) {
                DMHubLog.log("DMHubSDK.Messages handleMessage ---> msg: " + msg);

                // The collector is a process-wide singleton built under its own lock; the first
                // message creates and refreshes it, and every later message reuses the cached
                // reference.
                if (deviceInfo == null) {
                    Context appContext = outerMessages().context;
                    synchronized (DeviceInfoCollector.instanceLock) {
                        if (DeviceInfoCollector.instance == null) {
                            DeviceInfoCollector.instance = new DeviceInfoCollector(appContext);
                            DeviceInfoCollector.instance.refresh();
                        }
                    }
                    deviceInfo = DeviceInfoCollector.instance;
                }

                // Done once per worker: the first message opens the adapter and purges old rows
                // before anything is stored or sent.
                if (dbAdapter == null) {
                    dbAdapter = DMHubDbAdapter.getInstance(outerMessages().context);
                    // Rows of table e whose column b is at or before this cutoff are deleted; with
                    // a dataExpiration of 86400000 ms, anything from a day ago or older goes.
                    long expiration = System.currentTimeMillis() - config.dataExpiration;
                    // 清除过期的事件记录
                    try {
                        dbAdapter.dbHelper.getWritableDatabase().delete("e", "b <= " + expiration, null);
                    } catch (SQLiteException e) {
                        // If the purge fails the whole database is deleted, dropping every stored
                        // event for every app, rather than leaving a broken store in place.
                        DMHubLog.log("DMHubSDK.Database",
                                "Could not clean timeout DMHub records from table event. Re-initializing database.", e);
                        dbAdapter.dbHelper.deleteDatabase();
                    } finally {
                        // close runs on both paths so the purge does not keep the database open
                        // between messages.
                        dbAdapter.dbHelper.close();
                    }
                }

                try {
                    // -3 is the start value and only addEvent changes it; every branch other than
                    // a stored event leaves it at -3, which fails both flush checks below, so no
                    // upload is triggered.
                    int queueDepth = -3;
                    String appName;

                    if (msg.what == EVENT) {
                        // Refreshes the collector before building the event so appVersionName and
                        // other cached fields match the current state.
                        deviceInfo.refresh();
                        EventDescription eventDesc = (EventDescription) msg.obj;
                        JSONObject message;
                        appName = eventDesc.appName;

                        try {
                            // For mobile_app_updated the event is stored only when storage returns
                            // an old version pair for the current version; with null, message
                            // stays null and nothing is stored.
                            if (eventDesc.eventName.equals("mobile_app_updated")) {
                                String[] oldVersionInfo = storage.getOldVersionInfo(deviceInfo.appVersionName, deviceInfo.appVersionCode);
                                if (null != oldVersionInfo) {
                                    message = buildEventJson(eventDesc);
                                    message.put("oldVersion", oldVersionInfo[0]);
                                    // oldVersionInfo[0] is sent as the old version name and
                                    // oldVersionInfo[1] is parsed into an Integer for the code.
                                    message.put("oldVersionCode", Integer.valueOf(oldVersionInfo[1]));
                                } else {
                                    message = null;
                                }
                            } else {
                                message = buildEventJson(eventDesc);
                            }

                            // The open time is the event's own timestamp, not the time it is
                            // processed, so queue delays do not skew viewDuration.
                            if (eventDesc.eventName.equals("open_mobile_view")) {
                                String targetName = eventDesc.properties.optString("targetName");
                                openViewTimes.put(targetName, eventDesc.timestamp);
                            } else if (eventDesc.eventName.equals("exit_mobile_view")) {
                                String targetName = eventDesc.properties.optString("targetName");
                                Long openViewTime = openViewTimes.get(targetName);
                                // With no recorded open, the start is set 10 ms before the exit,
                                // so viewDuration comes out as exactly 10; a found entry is
                                // removed so a second exit cannot reuse it.
                                if (null == openViewTime) {
                                    openViewTime = eventDesc.timestamp - 10;
                                } else {
                                    openViewTimes.remove(targetName);
                                }

                                // Duration is exit timestamp minus open timestamp; an open at 1000
                                // and exit at 4500 give viewDuration 3500 ms.
                                message.put("viewDuration", eventDesc.timestamp - openViewTime);
                            }

                            if (null != message) {
                                // The id is the 32 hex digits of a random UUID with dashes
                                // removed, followed by the decimal current time in milliseconds.
                                String externalId = UUID.randomUUID().toString().replace("-", "");
                                externalId += System.currentTimeMillis();

                                // Ids already in the properties are kept, and one generated value
                                // fills both externalId and eventId when both are missing.
                                if (!message.has("externalId")) {
                                    message.put("externalId", externalId);
                                }

                                if (!message.has("eventId")) {
                                    message.put("eventId", externalId);
                                }

                                DMHubLog.log("DMHubSDK.Messages handleMessage ---> Receive event: " + eventDesc.eventName + ", eventJson: " + message.toString());
                                // addEvent's return is kept as queueDepth for the flush decision
                                // after the dispatch.
                                queueDepth = dbAdapter.addEvent(message, appName, eventDesc.immediate);
                            }
                        } catch (JSONException e) {
                            DMHubLog.log("DMHubSDK.Messages", "Exception tracking event " + eventDesc.eventName, e);
                        }
                    } else if (msg.what == SET_UTM) {
                        // Handles utm changes without queueing an event, so queueDepth stays -3.
                        SetUtmDescription setUtmDesc = (SetUtmDescription) msg.obj;
                        appName = setUtmDesc.appName;
                        if (setUtmDesc.clearUtm) {
                            // After a forced reset the new utm is pushed to the server at once by
                            // queueing DEVICE_INFO, which sends only if storage reports the device
                            // info changed.
                            storage.resetUtm(setUtmDesc.timestamp);
                            Message deviceInfoMsg = Message.obtain();
                            deviceInfoMsg.what = DEVICE_INFO;
                            deviceInfoMsg.obj = new DeviceInfoDescription(System.currentTimeMillis(), appName);
                            outerMessages().worker.enqueue(deviceInfoMsg, 0);
                        } else {
                            // An existing non-empty utm is reset to the message timestamp; a null
                            // or empty one is initialised instead.
                            String storedUtm = storage.getStoredUtm();
                            if (storedUtm != null && !storedUtm.isEmpty()) {
                                storage.resetUtm(setUtmDesc.timestamp);
                            } else {
                                storage.initUtm(setUtmDesc.timestamp);
                            }
                        }
                    } else if (msg.what == SET_IDENTITY) {
                        SetIdentityDescription setIdentityDesc = (SetIdentityDescription) msg.obj;
                        appName = setIdentityDesc.appName;
                        // The identity that storage returns decides what follows; a null result
                        // with required false means nothing is sent.
                        DMHubSDK.DMHubIdentity inputIdentity = storage.setIdentity(setIdentityDesc.identityType, setIdentityDesc.identityValue);

                        if (!setIdentityDesc.required && inputIdentity == null) {
                            // 没有按传入的产生有效的 Identity，忽略
                        } else {
                            // A required call that yields no identity, or one with an empty type
                            // or value, resets utm to now before the refresh.
                            if (setIdentityDesc.required && (inputIdentity == null || inputIdentity.getType().isEmpty() || inputIdentity.getValue().isEmpty())) {
                                storage.resetUtm(System.currentTimeMillis());
                            }

                            long time = System.currentTimeMillis();
                            DeviceInfoDescription deviceInfoDesc = new DeviceInfoDescription(time, appName);
                            Message deviceInfoMsg = Message.obtain();
                            deviceInfoMsg.what = DEVICE_INFO;
                            deviceInfoMsg.obj = deviceInfoDesc;
                            // The device refresh and both push refreshes below run 3000 ms later,
                            // after this handler has returned.
                            outerMessages().worker.enqueue(deviceInfoMsg, 3000);

                            // Passing null for registrationId makes the PUSH_INFO handler fetch
                            // each provider's id via getPushId.
                            postPushInfo(new PushInfoDescription(System.currentTimeMillis(), appName, "jpush", null), 3000);
                            postPushInfo(new PushInfoDescription(System.currentTimeMillis(), appName, "getui", null), 3000);
                        }
                    } else if (msg.what == PUSH_INFO) {
                        PushInfoDescription pushInfoDesc = (PushInfoDescription) msg.obj;
                        appName = pushInfoDesc.appName;

                        String provider = pushInfoDesc.provider;
                        String deviceToken = pushInfoDesc.registrationId;
                        // An explicit id in the message wins; otherwise the provider library is
                        // asked, which yields null when it is absent.
                        deviceToken = deviceToken != null ? deviceToken : getPushId(pushInfoDesc.provider);

                        if (deviceToken != null && !deviceToken.trim().isEmpty()) {
                            String key;
                            // Only jpush and getui map to a preference key; any other provider
                            // skips storing the token but still reaches the change check below.
                            switch (provider) {
                                case "jpush":
                                    key = "e1";
                                    break;
                                case "getui":
                                    key = "f1";
                                    break;
                                default:
                                    key = null;
                                    break;
                            }
                            if (key != null) {
                                try {
                                    // The token is written only when it differs from the stored
                                    // one, so the same id arriving repeatedly causes no write; a
                                    // failure is logged and otherwise ignored.
                                    if (!deviceToken.equals(storage.preferences.getString(key, ""))) {
                                        SharedPreferences.Editor editor = storage.preferences.edit();
                                        editor.putString(key, deviceToken);
                                        editor.apply();
                                    }
                                } catch (Exception e) {
                                    DMHubLog.log("DMHubSDK.Spf", "Couldn't write internal DMHubSDK shared preferences!", e);
                                }
                            }
                        }

                        // The payload is built and sent only when storage reports a change for
                        // this provider; buildPushPayload reads the token back from preferences,
                        // so the write above comes first.
                        if (storage.isPushInfoChanged(pushInfoDesc.provider)) {
                            JSONObject message = buildPushPayload(pushInfoDesc.provider);
                            DMHubLog.log("DMHubSDK.Messages handleMessage ---> Update push Info: " + message);

                            if (message != null) {
                                sendPushInfo(message, appName);
                            }
                        }
                    } else if (msg.what == JPUSH_NOTI) {
                        JpushNotiDescription jpushNotiDesc = (JpushNotiDescription) msg.obj;
                        appName = jpushNotiDesc.appName;
                        // Notification handlers do not store events directly; they post EVENT
                        // messages that are handled later on this same thread.
                        handleJpushNoti(jpushNotiDesc);
                    } else if (msg.what == GETUI_NOTI) {
                        GetuiNotiDescription getuiNotiDesc = (GetuiNotiDescription) msg.obj;
                        appName = getuiNotiDesc.appName;
                        handleGetuiNoti(getuiNotiDesc);
                    } else if (msg.what == DEVICE_INFO) {
                        DeviceInfoDescription deviceInfoDesc = (DeviceInfoDescription) msg.obj;
                        appName = deviceInfoDesc.appName;
                        // Device info is collected fresh each time rather than taken from the
                        // cached collector fields.
                        Map<String, String> deviceInfoMap = DeviceInfoCollector.collectDeviceInfo(outerMessages().context);

                        // Nothing is sent when the collected map matches what storage holds, so
                        // repeated DEVICE_INFO messages only cost a comparison.
                        if (storage.isDeviceInfoChanged(deviceInfoMap)) {
                            JSONObject message = buildDeviceInfoJson(deviceInfoMap);
                            DMHubLog.log("DMHubSDK.Messages handleMessage ---> Update device Info: " + message);

                            if (message != null) {
                                sendDeviceInfo(message, appName);
                            }
                        }
                    } else if (msg.what == FLUSH_QUEUE) {
                        // For FLUSH_QUEUE, msg.obj holds the appName string itself, not a
                        // description object.
                        appName = (String) msg.obj;
                        sendBatchEvents(dbAdapter, appName);
                    } else if (msg.what == KILL_WORKER) {
                        DMHubLog.error("DMHubSDK.Messages", "Worker received a hard kill. Dumping all events and force-killing. Thread id: " + Thread.currentThread().getId());

                        synchronized (lock) {
                            // Deletes the database and clears handler under lock before quitting,
                            // so a concurrent enqueue either posts to the old handler first or
                            // builds a new one after.
                            dbAdapter.dbHelper.deleteDatabase();
                            handler = null;

                            Looper looper = Looper.myLooper();
                            if (looper != null) {
                                looper.quit();
                            }
                        }
                        // Returns early so the flush logic below never runs against the deleted
                        // database.
                        return;
                    } else {
                        // Unknown what codes are logged and dropped without touching the queue or
                        // the flush state.
                        DMHubLog.log("DMHubSDK.Messages", "Unexpected message received by DMHubSDK worker: " + msg);
                        return;
                    }

                    // Uploads at once when addEvent returned at least bulkUploadLimit or exactly
                    // -2, but only while no failure is pending; after a failure, uploads wait for
                    // the backoff flush. With a limit of 100, a depth of 100 sends now and a depth
                    // of 5 does not.
                    if ((queueDepth >= config.bulkUploadLimit || queueDepth == -2) && failureCount <= 0 && appName != null) {
                        sendBatchEvents(dbAdapter, appName);
                    } else {
                        if (queueDepth > 0) {
                            // Only one flush per app is kept pending, so a burst of events
                            // schedules a single delayed upload rather than one per event.
                            if (!hasMessages(FLUSH_QUEUE, appName)) {
                                long delay = config.flushInterval;
                                // A negative flushInterval turns off timed flushing; stored events
                                // then go out only through the bulk limit or an explicit
                                // FLUSH_QUEUE.
                                if (delay >= 0) {
                                    Message flushMsg = Message.obtain();
                                    flushMsg.what = FLUSH_QUEUE;
                                    flushMsg.obj = appName;
                                    sendMessageDelayed(flushMsg, delay);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception escaping the dispatch, including a bad cast of msg.obj, ends
                    // up here and shuts this worker thread down.
                    DMHubLog.log("DMHubSDK.Messages", "Worker threw an unhandled exception!", e);
                    synchronized (lock) {
                        // Clearing handler under lock means the next enqueue starts a fresh thread
                        // instead of posting to a looper that is quitting.
                        handler = null;
                        try {
                            Looper looper = Looper.myLooper();
                            if (looper != null) {

                                // quitSafely exists from API 18 and still delivers messages
                                // already due; older versions can only quit, dropping everything
                                // pending.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                                    looper.quitSafely();
                                } else {
                                    looper.quit();
                                }
                            }
                            DMHubLog.log("DMHubSDK.Messages", "DMHubSDK will not process any more analytics messages!",
                                    e);
                        } catch (Exception tooLate) {
                            DMHubLog.log("DMHubSDK.Messages", "Could not halt looper!", tooLate);
                        }
                    }
                }
            }// handleMessage

            /**
             * Sends stored events for one app in pages until the table has none left or a post
             * fails; a failure schedules a backoff retry and stops the loop.
             */
            public final void sendBatchEvents(DMHubDbAdapter adapter, String appName) {
                // When the network policy forbids sending, it returns without scheduling a retry;
                // events stay stored for a later flush.
                if (!deviceInfo.isNetworkAllowed(outerMessages().config.networkPolicy)) {
                    return;
                }
                String serverURL = config.getServerUrl(appName) + "/v1/batchTrackEvents?appid=" + appName;
                HttpPoster poster = new HttpPoster();

                // eventsData holds, by index, the last row id of the page, the raw request body
                // and the count of rows; null means nothing to send.
                String[] eventsData = adapter.getEventsData(appName, true);
                Integer queueCount = eventsData == null ? 0 : Integer.valueOf(eventsData[2]);
                while ((eventsData != null) && (queueCount > 0)) {
                    String lastId = eventsData[0];
                    String rawMessage = eventsData[1];

                    boolean deleteEvents;
                    byte[] response = null;
                    try {
                        SSLSocketFactory sslSocketFactory = config.getSSLSocketFactory();
                        // A null response is treated like a failure below and keeps the page for a
                        // retry.
                        response = poster.post(serverURL, rawMessage, sslSocketFactory);
                        if (null != response) {
                            try {
                                String parsed = new String(response, "UTF-8");
                                DMHubLog.log("DMHubSDK.Messages sendEvents ---> respStr: " + parsed);

                                // The literal body "success" skips parsing; any other body must be
                                // JSON, else JSONException keeps the page and retries.
                                if (!parsed.equals("success")) {
                                    JSONObject respJson = new JSONObject(parsed);

                                    // Illegal appId
                                    if (respJson.has("error_code")) {
                                        int errCode = respJson.optInt("error_code");
                                        // Error codes from 40000 to 40005 are only logged; the
                                        // page is still deleted afterward, so rejected events are
                                        // not retried.
                                        if (errCode >= 40000 && errCode < 40006) {
                                            DMHubLog.log("DMHubSDK.Messages", "Illegal appId " + appName);
                                        }
                                    }
                                }

                                // A success after failures clears the backoff counter and delay
                                // and drops the pending retry flush, since the queue is being
                                // drained now.
                                if (failureCount > 0) {
                                    // Only reached once a response was read, so one good page
                                    // clears both counters and removes the pending retry flush,
                                    // because the loop is draining the queue now.
                                    failureCount = 0;
                                    retryDelay = 0;
                                    removeMessages(FLUSH_QUEUE, appName);
                                }
                                deleteEvents = true;
                            } catch (final UnsupportedEncodingException e) {
                                DMHubLog.log("DMHubSDK.Messages", "UTF-8 not supported on this platform?", e);
                                // If the body cannot be decoded the page is dropped anyway, since
                                // a retry would hit the same platform limit.
                                deleteEvents = true;
                            } catch (final JSONException e) {
                                deleteEvents = false;
                            }
                        } else {
                            deleteEvents = false;
                        }
                    } catch (final OutOfMemoryError e) {
                        DMHubLog.log("DMHubSDK.Messages", "Out of memory when posting events data.", e);
                        // Running out of memory while posting drops the page, so the same batch is
                        // not posted again on the next flush.
                        deleteEvents = true;
                    } catch (final Exception e) {
                        // Other exceptions keep the page and take the backoff path below.
                        deleteEvents = false;
                    }

                    if (deleteEvents) {
                        try {
                            // Deletes only this app's rows up to the last id of the page just
                            // sent; rows of other apps and newer rows stay.
                            adapter.dbHelper.getWritableDatabase().delete("e",
                                    "_id <=" + lastId + " AND d = ?", new String[]{String.valueOf(appName)});
                        } catch (SQLiteException e) {
                            DMHubLog.log("DMHubSDK.Database",
                                    "Could not clean sent DMHub records from table event. Re-initializing database.", e);
                            adapter.dbHelper.deleteDatabase();
                        } finally {
                            adapter.dbHelper.close();
                        }
                        // Fetches the next page after each delete; the loop ends when the table is
                        // empty or a post fails.
                        eventsData = adapter.getEventsData(appName, true);
                        queueCount = eventsData == null ? 0 : Integer.valueOf(eventsData[2]);
                    } else {
                        // Removes any ordinary pending flush so only the backoff retry below
                        // remains scheduled for this app.
                        removeMessages(FLUSH_QUEUE, appName);
                        // Delay grows as 2^failureCount minutes, never below the previous delay,
                        // capped at 10 minutes: failure counts 0, 1, 2, 3 give 60000, 120000,
                        // 240000 and 480000 ms, and count 4 gives 960000, cut to 600000.
                        retryDelay = Math.max((long) Math.pow(2.0, failureCount) * 60 * 1000, retryDelay);
                        retryDelay = Math.min(retryDelay, 10 * 60 * 1000L);

                        Message retryMsg = Message.obtain();
                        retryMsg.what = FLUSH_QUEUE;
                        retryMsg.obj = appName;
                        sendMessageDelayed(retryMsg, retryDelay);
                        // The count is raised after the delay is computed, so the first failure
                        // waits one minute; it is shared by every appName on this worker.
                        failureCount++;
                        break;
                    }
                }
                return;
            }

            /**
             * Posts the device info snapshot once and, on a clean response, stores it so
             * isDeviceInfoChanged can compare against it; it never retries, and errors are
             * swallowed.
             */
            public final void sendDeviceInfo(JSONObject message, String appName) {
                if (!deviceInfo.isNetworkAllowed(outerMessages().config.networkPolicy)) {
                    return;
                }

                HttpPoster poster = new HttpPoster();
                String serverURL = config.getServerUrl(appName) + "/v1/track/deviceInfo?appid=" + appName;
                try {
                    SSLSocketFactory sslSocketFactory = config.getSSLSocketFactory();
                    byte[] response = poster.post(serverURL, message.toString(), sslSocketFactory);
                    if (null != response) {
                        try {
                            String parsed = new String(response, "UTF-8");
                            DMHubLog.log("DMHubSDK.Messages sendDeviceInfo ---> respStr: " + parsed);

                            JSONObject respJson = new JSONObject(parsed);

                            // A response with error_code or error leaves storage untouched, so the
                            // snapshot still counts as changed and is sent again on the next
                            // DEVICE_INFO.
                            if (respJson.has("error_code")) {
                                // Illegal appId
                                int errCode = respJson.optInt("error_code");
                                if (errCode >= 40000 && errCode < 40006) {
                                    DMHubLog.log("DMHubSDK.Messages", "Illegal appId " + appName);
                                }
                            } else if (!respJson.has("error")) {
                                // optString gives "" for a missing key; with no customerId, or the
                                // text "null", the identity fields are removed from the stored
                                // copy of the snapshot.
                                String customerId = respJson.optString("customerId");
                                if (customerId.isEmpty() || customerId.equals("null")) {
                                    message.remove("identityType");
                                    message.remove("identityValue");
                                }

                                storage.saveDeviceInfo(message);
                            }
                        } catch (UnsupportedEncodingException e) {
                            DMHubLog.log("DMHubSDK.Messages", "UTF-8 not supported on this platform?", e);
                        } catch (JSONException e) {
                        }
                    }
                } catch (OutOfMemoryError e) {
                    DMHubLog.log("DMHubSDK.Messages", "Out of memory when posting device info data.", e);
                } catch (Exception e) {
                }
            }

            /**
             * Same flow as sendDeviceInfo, but the stored snapshot is keyed by the provider taken
             * from the message.
             */
            public final void sendPushInfo(JSONObject message, String appName) {
                if (!deviceInfo.isNetworkAllowed(outerMessages().config.networkPolicy)) {
                    return;
                }

                HttpPoster poster = new HttpPoster();
                String serverURL = config.getServerUrl(appName) + "/v1/track/pushInfo?appid=" + appName;
                try {
                    SSLSocketFactory sslSocketFactory = config.getSSLSocketFactory();
                    byte[] response = poster.post(serverURL, message.toString(), sslSocketFactory);
                    if (null != response) {
                        try {
                            String parsed = new String(response, "UTF-8");
                            DMHubLog.log("DMHubSDK.Messages sendPushInfo ---> respStr: " + parsed);

                            JSONObject respJson = new JSONObject(parsed);

                            if (respJson.has("error_code")) {
                                // Illegal appId
                                int errCode = respJson.optInt("error_code");
                                if (errCode >= 40000 && errCode < 40006) {
                                    DMHubLog.log("DMHubSDK.Messages", "Illegal appId " + appName);
                                }
                            } else if (!respJson.has("error")) {
                                String customerId = respJson.optString("customerId");
                                if (customerId.isEmpty() || customerId.equals("null")) {
                                    message.remove("identityType");
                                    message.remove("identityValue");
                                }
                                // The provider comes from the payload built by buildPushPayload,
                                // so it matches the key isPushInfoChanged was asked about.
                                String provider = message.optString("provider","");
                                storage.savePushInfo(provider, message);
                            }
                        } catch (UnsupportedEncodingException e) {
                            DMHubLog.log("DMHubSDK.Messages", "UTF-8 not supported on this platform?", e);
                        } catch (JSONException e) {
                        }
                    }
                } catch (OutOfMemoryError e) {
                    DMHubLog.log("DMHubSDK.Messages", "Out of memory when posting push info data.", e);
                } catch (Exception e) {
                }
            }

            /**
             * Turns JPush broadcast intents into push-info updates or notification events; it does
             * nothing unless config.jpushAppKey is non-empty.
             */
            public final void handleJpushNoti(JpushNotiDescription desc) {
                String activeAccount = config.jpushAppKey;
                if (activeAccount.isEmpty()) {
                    return;
                }

                Intent intent = desc.intent;
                if (intent == null) {
                    return;
                }

                String action = intent.getAction();
                if (action == null) {
                    return;
                }

                Bundle bundle = intent.getExtras();
                if (bundle == null) {
                    return;
                }

                // A registration broadcast is accepted only when its app key equals the configured
                // one, so intents for another JPush app are ignored.
                if (action.equals("cn.jpush.android.intent.REGISTRATION")) {
                    String account = bundle.getString("cn.jpush.android.APPKEY");
                    if (account == null || account.isEmpty() || !account.equals(activeAccount)) {
                        return;
                    }

                    String deviceToken = bundle.getString("cn.jpush.android.REGISTRATION_ID");
                    if (deviceToken != null && !deviceToken.isEmpty()) {
                        long time = System.currentTimeMillis();
                        // The id is posted as a new PUSH_INFO message with no delay rather than
                        // handled inline.
                        outerMessages().postPushInfo(new PushInfoDescription(time, desc.appName, "jpush", deviceToken), 0);
                    }
                } else if (action.equals("cn.jpush.android.intent.MESSAGE_RECEIVED")
                        || action.equals("cn.jpush.android.intent.NOTIFICATION_RECEIVED")
                        || action.equals("cn.jpush.android.intent.NOTIFICATION_OPENED")) {

                    // Message broadcasts carry the JSON in the message extra; both notification
                    // broadcasts carry it in the extra field.
                    String payload = bundle.getString(action.equals("cn.jpush.android.intent.MESSAGE_RECEIVED") ? "cn.jpush.android.MESSAGE" : "cn.jpush.android.EXTRA");
                    if (payload == null) {
                        return;
                    }

                    try {
                        JSONObject json = new JSONObject(payload);
                        // Only payloads in which EventUtils finds a tracking key produce an event;
                        // all others are dropped, as is JSON that fails to parse.
                        String key = EventUtils.findTrackingKey(json);
                        if (key == null) {
                            return;
                        }

                        String targetName = json.optString(key);
                        List<String> pairs = EventUtils.parseTrackingKey(key);
                        // An opened notification becomes click_mobile_app_notification; a received
                        // message or notification becomes mobile_app_notification_received.
                        String event = action.equals("cn.jpush.android.intent.NOTIFICATION_OPENED") ? "click_mobile_app_notification" : "mobile_app_notification_received";
                        // Elements 0 and 2 of the parsed key become targetId and batchId; element
                        // 1 is not used on this path.
                        enqueueEvent(event, targetName, pairs.get(0), pairs.get(2), activeAccount, desc.timestamp, desc.appName);
                    } catch (JSONException e) {
                    }
                }
            }

            /**
             * Turns getui title, content and payload into notification events; it does nothing
             * unless config.getuiAppKey is non-empty.
             */
            public final void handleGetuiNoti(GetuiNotiDescription desc) {
                String activeAccount = config.getuiAppKey;
                if (activeAccount.isEmpty()) {
                    return;
                }

                String title = desc.title;
                String content = desc.content;
                // Both title and content must be non-empty, since together they form the key that
                // links a receipt to its later click.
                if (title == null || content == null || title.isEmpty() || content.isEmpty()) {
                    return;
                }
                // Plain concatenation with no separator: title "ab" with content "c" gives the
                // same key as title "a" with content "bc".
                String titleKey = title + content;

                String payload = desc.payload;
                if (payload == null) {
                    // Keeps the map small by clearing it all once 20 entries exist, which drops
                    // any receive time not yet matched to a click.
                    if (notificationReceivedTimes.size() >= 20) {
                        notificationReceivedTimes.clear();
                    }
                    notificationReceivedTimes.put(titleKey, desc.timestamp);
                } else {
                    // An empty payload is dropped, unlike a null one, which records the receive
                    // time above.
                    if (payload.isEmpty()) {
                        return;
                    }

                    try {
                        JSONObject json = new JSONObject(payload);
                        String key = EventUtils.findTrackingKey(json);
                        if (key == null) {
                            return;
                        }

                        String targetName = json.optString(key);
                        List<String> pairs = EventUtils.parseTrackingKey(key);
                        // Element 1 of the parsed key equal to "0" marks a click; any other value
                        // is treated as a receipt.
                        boolean clicked = pairs.get(1).equals("0");
                        String event = clicked ? "click_mobile_app_notification" : "mobile_app_notification_received";
                        enqueueEvent(event, targetName, pairs.get(0), pairs.get(2), activeAccount, desc.timestamp, desc.appName);

                        // On a click, the receive time stored for the same title + content also
                        // emits mobile_app_notification_received at that earlier time. The entry
                        // is left in place, so a second click emits it again.
                        if (clicked) {
                            Long time = notificationReceivedTimes.get(titleKey);
                            if (time != null) {
                                enqueueEvent("mobile_app_notification_received", targetName, pairs.get(0), pairs.get(2), activeAccount, time, desc.appName);
                            }
                        }
                    } catch (JSONException e) {
                    }
                }
            }

            /**
             * Builds the four notification properties and posts an EVENT with immediate false, so
             * the event goes through the normal EVENT branch and its flush rules.
             */
            public final void enqueueEvent(String event, String targetName, String targetId, String batchId, String channelAccount, long timestamp, String appName) {
                JSONObject eventProp = new JSONObject();
                try {
                    eventProp.put("targetName", targetName);
                    eventProp.put("targetId", targetId);
                    eventProp.put("batchId", batchId);
                    eventProp.put("channelAccount", channelAccount);
                    EventDescription eventDesc = new EventDescription(timestamp, appName, event, eventProp, false);
                    Message eventMsg = Message.obtain();
                    eventMsg.what = EVENT;
                    eventMsg.obj = eventDesc;
                    outerMessages().worker.enqueue(eventMsg, 0);
                } catch (JSONException e) {
                }
            }

            /**
             * 获取对应推送厂商的 Push Id
             *
             * @param provider 推送厂商
             * @return 对应厂商的 Push Id
             */
            public final String getPushId(String provider) {
                // Returns null for unknown providers and whenever the reflective call fails.
                String pushId = null;

                switch (provider) {
                    case "jpush":
                        try {
                            // The push libraries are reached by reflection, so this code builds
                            // and runs without them on the classpath; a missing class or method
                            // simply leaves null.
                            Class<?> cls = Class.forName("cn.jpush.android.api.JPushInterface");
                            Method method = cls.getMethod("getRegistrationID", new Class[]{Context.class});
                            pushId = (String) method.invoke(null, context);
                        } catch (Exception e) {
                        }
                        break;
                    case "getui":
                        try {
                            // The getui id is read by calling getClientid on the object returned
                            // by the static getInstance.
                            Class<?> clazz = Class.forName("com.igexin.sdk.PushManager");
                            Method instanceMethod = clazz.getMethod("getInstance");
                            Object instanceObj = instanceMethod.invoke(null);

                            Method getClientIdMethod = clazz.getMethod("getClientid", Context.class);
                            pushId = (String) getClientIdMethod.invoke(instanceObj, context);
                        } catch (Exception e) {
                        }
                        break;
                }
                return pushId;
            }

            /**
             * Builds the push-info payload from config and preferences; the appKey is null for
             * providers other than jpush and getui, and the whole result is null if a put fails.
             */
            public final JSONObject buildPushPayload(String provider) {
                JSONObject ret = null;
                try {
                    ret = new JSONObject();
                    ret.put("os", "android");

                    String appKey = null;
                    switch (provider) {
                        case "jpush":
                            appKey = config.jpushAppKey;
                            break;
                        case "getui":
                            appKey = config.getuiAppKey;
                            break;
                    }
                    ret.put("appKey", appKey);

                    // pushId falls back to "" when no key applies or the preference read throws,
                    // so the field is always present.
                    String pushId = "";
                    String key = null;
                    switch (provider) {
                        case "jpush":
                            key = "e1";
                            break;
                        case "getui":
                            key = "f1";
                            break;
                    }
                    if (key != null) {
                        try {
                            pushId = storage.preferences.getString(key, "");
                        } catch (Exception e) {
                        }
                    }
                    ret.put("pushId", pushId);
                    ret.put("provider", provider);

                    // Identity fields are added only when both type and value are non-empty; the
                    // same rule applies in buildDeviceInfoJson and buildEventJson.
                    DMHubSDK.DMHubIdentity identity = storage.getIdentity();
                    if (identity != null && !identity.getType().isEmpty() && !identity.getValue().isEmpty()) {
                        ret.put("identityType", identity.getType());
                        ret.put("identityValue", identity.getValue());
                    }
                } catch (JSONException e) {
                    ret = null;
                }
                return ret;
            }

            /**
             * Wraps the collected map in JSON and adds utm and identity; a JSONException makes the
             * result null, which the caller checks before sending.
             */
            public final JSONObject buildDeviceInfoJson(Map<String, String> deviceInfo) {
                JSONObject deviceInfoJson = null;
                try {
                    deviceInfoJson = new JSONObject(deviceInfo);
                    // utmInfo is initialised on demand so the utm field can always be read here.
                    if (storage.utmInfo == null) {
                        storage.initUtm(System.currentTimeMillis());
                    }
                    deviceInfoJson.put("utm", storage.utmInfo.utm);

                    DMHubSDK.DMHubIdentity identity = storage.getIdentity();
                    if (identity != null && !identity.getType().isEmpty() && !identity.getValue().isEmpty()) {
                        deviceInfoJson.put("identityType", identity.getType());
                        deviceInfoJson.put("identityValue", identity.getValue());
                    }
                } catch (JSONException e) {
                    deviceInfoJson = null;
                }
                return deviceInfoJson;
            }

            /**
             * 构造向服务端发送的 Track 事件的 JSON 对象
             * @param desc 事件数据内容对象
             * @return 符合服务端格式的 JSON 对象
             * @throws JSONException 转换为 JSON 对象过程中，发生的异常
             */
            public final JSONObject buildEventJson(EventDescription desc) throws JSONException {
                // When properties is non-null, every put below changes the caller's JSONObject in
                // place instead of a copy.
                JSONObject dataObj = desc.properties;
                dataObj = null == dataObj ? new JSONObject() : dataObj;

                dataObj.put("event", desc.eventName);

                String targetId = dataObj.optString("targetId");
                String targetName = dataObj.optString("targetName");
                // With neither targetId nor targetName, both are set to the stored utm target, or,
                // if there is none, to the absolute hash code of the default target as a decimal
                // string.
                if (targetId.isEmpty() && targetName.isEmpty()) {
                    if (storage.utmInfo == null) {
                        storage.initUtm(System.currentTimeMillis());
                    }
                    if (null == storage.utmInfo.target) {
                        targetId = String.valueOf(Math.abs(EventUtils.getDefaultTarget().hashCode()));
                    } else {
                        targetId = storage.utmInfo.target;
                    }
                    dataObj.put("targetId", targetId);
                    dataObj.put("targetName", targetId);
                } else if (targetId.isEmpty()) {
                    dataObj.put("targetId", String.valueOf(EventUtils.hashTarget(targetName)));
                } else if (targetName.isEmpty()) {
                    dataObj.put("targetName", String.valueOf(EventUtils.hashTarget(targetId)));
                }

                // targetName is read back because the branches above may have changed it, then cut
                // to its first 255 characters.
                targetName = dataObj.optString("targetName");
                if (targetName.length() > 255) {
                    dataObj.put("targetName", targetName.substring(0, 255));
                }

                dataObj.put("appName", desc.appName);

                long timestamp = desc.timestamp;
                // A new formatter per call, since SimpleDateFormat is not thread-safe; timestamp 0
                // formats as 1970-01-01T00:00:00.000Z.
                DateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
                utcFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                String utcTime = utcFormat.format(new Date(timestamp));
                dataObj.put("date", utcTime);

                // Any collected key with the same name as a field set above overwrites it, and the
                // puts that follow overwrite it in turn.
                Map<String, String> deviceInfoMap = DeviceInfoCollector.collectDeviceInfo(context);
                for (String key : deviceInfoMap.keySet()) {
                    dataObj.put(key, deviceInfoMap.get(key));
                }

                // utma and utmb are added only when set; utmInfo is initialised first so these
                // reads always find an object.
                if (storage.utmInfo == null) {
                    storage.initUtm(System.currentTimeMillis());
                }
                String utma = storage.utmInfo.utma;
                if (null != utma) {
                    dataObj.put("utma", utma);
                }

                if (storage.utmInfo == null) {
                    storage.initUtm(System.currentTimeMillis());
                }
                String utmb = storage.utmInfo.utmb;
                if (null != utmb) {
                    dataObj.put("utmb", utmb);
                }

                DMHubSDK.DMHubIdentity identity = storage.getIdentity();
                if (identity != null && !identity.getType().isEmpty() && !identity.getValue().isEmpty()) {
                    dataObj.put("identityType", identity.getType());
                    dataObj.put("identityValue", identity.getValue());
                    // c_transform is set to 1 only when a complete identity is attached.
                    dataObj.put("c_transform", 1);
                }

                // The library version is fixed in code and goes with every event.
                dataObj.put("platform", "android");
                dataObj.put("libVersion", "2.0.4");
                // 设备属性
                dataObj.put("osVersion", deviceInfo.osVersion);
                // Screen density and size come from the collector's cached DisplayMetrics.
                DisplayMetrics metrics = deviceInfo.displayMetrics;
                dataObj.put("screenDpi", metrics.densityDpi);
                dataObj.put("screenWidth", metrics.widthPixels);
                dataObj.put("screenHeight", metrics.heightPixels);

                // 应用属性
                if (null != deviceInfo.appVersionName) {
                    dataObj.put("appVersion", deviceInfo.appVersionName);
                }
                if (null != deviceInfo.appVersionCode) {
                    dataObj.put("appVersionCode", deviceInfo.appVersionCode);
                }

                // 运营商
                TelephonyManager manager = (TelephonyManager) deviceInfo.context.getSystemService(Context.TELEPHONY_SERVICE);
                // Carrier is taken from the network operator name; the field is left out when the
                // manager or the name is null.
                String carrier = (null == manager) ? null : manager.getNetworkOperatorName();
                if (null != carrier) {
                    dataObj.put("carrier", carrier);
                }

                // 网络
                String network = null;
                // Without ACCESS_NETWORK_STATE only a warning is logged and network is left out;
                // any exception below also leaves it unset.
                try {
                    if (!DeviceInfoCollector.hasPermission(deviceInfo.context, "android.permission.ACCESS_NETWORK_STATE")) {
                        DMHubLog.warn("android.permission.ACCESS_NETWORK_STATE",
                                "DMHubSDK will not be able to get network status!");
                    } else {
                        ConnectivityManager connectivityManager =
                                (ConnectivityManager) deviceInfo.context.getSystemService(Context.CONNECTIVITY_SERVICE);
                        if (connectivityManager != null) {
                            // With no active connection, or one neither connected nor connecting,
                            // network is "none".
                            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                            if (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting()) {
                                // A connected or connecting Wi-Fi network wins over mobile data
                                // and gives "wifi".
                                NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                                if (wifiInfo != null && (wifiInfo.getState() == NetworkInfo.State.CONNECTED
                                        || wifiInfo.getState() == NetworkInfo.State.CONNECTING)) {
                                    network = "wifi";
                                } else {
                                    NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                                    if (mobileInfo != null) {
                                        NetworkInfo.State state = mobileInfo.getState();
                                        String subtypeName = mobileInfo.getSubtypeName();
                                        // The subtype is read from the active network while the
                                        // state is read from the mobile one; a mobile network that
                                        // is neither connected nor connecting gives "none".
                                        if (state == NetworkInfo.State.CONNECTED
                                                || state == NetworkInfo.State.CONNECTING) {
                                            // 按网络子类型划分 2G / 3G / 4G
                                            switch (activeNetworkInfo.getSubtype()) {
                                                // Known subtypes map to a generation: GPRS and EDGE
                                                // give "2G", HSPA variants "3G", LTE "4G".
                                                case TelephonyManager.NETWORK_TYPE_GPRS:
                                                case TelephonyManager.NETWORK_TYPE_EDGE:
                                                case TelephonyManager.NETWORK_TYPE_CDMA:
                                                case TelephonyManager.NETWORK_TYPE_1xRTT:
                                                case TelephonyManager.NETWORK_TYPE_IDEN:
                                                    network = "2G";
                                                    break;
                                                case TelephonyManager.NETWORK_TYPE_UMTS:
                                                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                                                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                                                case TelephonyManager.NETWORK_TYPE_HSDPA:
                                                case TelephonyManager.NETWORK_TYPE_HSUPA:
                                                case TelephonyManager.NETWORK_TYPE_HSPA:
                                                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                                                case TelephonyManager.NETWORK_TYPE_EHRPD:
                                                case TelephonyManager.NETWORK_TYPE_HSPAP:
                                                    network = "3G";
                                                    break;
                                                case TelephonyManager.NETWORK_TYPE_LTE:
                                                    network = "4G";
                                                    break;
                                                // Unknown subtypes fall back to the subtype name:
                                                // WCDMA, TD-SCDMA and CDMA2000 count as "3G", and
                                                // any other name gives "mobile".
                                                default:
                                                    if (subtypeName.equalsIgnoreCase("WCDMA")
                                                            || subtypeName.equalsIgnoreCase("TD-SCDMA")
                                                            || subtypeName.equalsIgnoreCase("CDMA2000")) {
                                                        network = "3G";
                                                    } else {
                                                        network = "mobile";
                                                    }
                                                    break;
                                            }
                                        } else {
                                            network = "none";
                                        }
                                    } else {
                                        network = "none";
                                    }
                                }
                            } else {
                                network = "none";
                            }
                        }
                    }
                } catch (Exception e) {
                }
                if (network != null) {
                    dataObj.put("network", network);
                }

                // NFC
                Boolean hasNfc = deviceInfo.hasNfc;
                // NFC and telephony flags come from the collector and are left out when it has no
                // value.
                if (hasNfc != null) {
                    dataObj.put("hasNfc", hasNfc.booleanValue());
                }

                // 是否具备话机功能
                Boolean hasTelephone = deviceInfo.hasTelephony;
                if (hasTelephone != null) {
                    dataObj.put("hasTelephony", hasTelephone.booleanValue());
                }

                // 蓝牙是否打开
                Boolean bluetoothEnabled = Boolean.FALSE;
                if (bluetoothEnabled != null) {
                    dataObj.put("bluetoothEnabled", bluetoothEnabled);
                }

                // 当前可用蓝牙版本
                String bluetoothVersion = "none";
                // "ble" needs API 18 or later plus the BLE feature; a device with only classic
                // Bluetooth gives "classic", and one with neither stays "none".
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
                        && deviceInfo.context.getPackageManager().hasSystemFeature("android.hardware.bluetooth_le")) {
                    bluetoothVersion = "ble";
                } else if (deviceInfo.context.getPackageManager().hasSystemFeature("android.hardware.bluetooth")) {
                    bluetoothVersion = "classic";
                }
                dataObj.put("bluetoothVersion", bluetoothVersion);

                // 地理位置
                Double latitude = deviceInfo.latitude;
                Double longitude = deviceInfo.longitude;
                // Latitude and longitude are added only as a pair; if either is null both are left
                // out.
                if (latitude != null && longitude != null) {
                    dataObj.put("latitude", latitude.doubleValue());
                    dataObj.put("longitude", longitude.doubleValue());
                }

                return dataObj;
            }
        }

        /**
         * Set on the first message and reused by every later one; buildEventJson and the send
         * methods expect it non-null, which holds as long as they run from handleMessage.
         */
        public DeviceInfoCollector deviceInfo;
        /**
         * Opened lazily by the first message, which also purges expired rows, and then shared by
         * the EVENT and FLUSH_QUEUE branches.
         */
        public DMHubDbAdapter dbAdapter;
        /**
         * Number of consecutive failed batch posts; while it is above zero, new events do not
         * trigger an immediate upload.
         */
        public int failureCount;
        /**
         * Last backoff delay in milliseconds; a new delay is never shorter than this until a
         * successful post resets it to 0.
         */
        public long retryDelay;

        /**
         * Guards handler so enqueue, the kill path and the error path never see a half-replaced
         * value.
         */
        public final Object lock = new Object();

        /**
         * Gives the nested handler access to the enclosing AnalyticsMessages, which owns the
         * context and whose worker receives reposted messages.
         */
        final AnalyticsMessages outerMessages() {
            return AnalyticsMessages.this;
        }

        /**
         * Declared after lock, so lock exists before this initializer runs; a handler thread
         * starts as soon as the Worker is constructed.
         */
        public Handler handler = createHandler();
    }

    /**
     * Message codes for the worker's what field.
     */
    private static final int EVENT = 1;
    /**
     * Each code selects one handleMessage branch, and that branch casts msg.obj to the matching
     * description type; FLUSH_QUEUE instead carries the appName string.
     */
    private static final int SET_IDENTITY = 7;
    public static final int PUSH_INFO = 2;
    public static final int JPUSH_NOTI = 3;
    public static final int GETUI_NOTI = 4;
    public static final int DEVICE_INFO = 5;
    private static final int SET_UTM = 0;
    private static final int FLUSH_QUEUE = 8;
    /**
     * KILL_WORKER deletes the database and quits the looper; the next enqueue after it starts a
     * new thread.
     */
    private static final int KILL_WORKER = 9;
}
