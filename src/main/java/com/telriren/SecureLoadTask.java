/*
 * Runs one background pass that loads and initializes a ServiceConnector. If the device is online,
 * it then gets or reuses a token, collects a device payload, uploads it through RiskInfoCollector
 * and acts on the parsed response code. A good response stores the returned values, starts a
 * checksum thread when a target is set and queues a ReportTask. Every other outcome goes through
 * connector.report with a numeric code. The connector's loading and loaded flags, lastRecord and
 * pendingTasks are the state this pass shares with other code; load(true) must succeed before
 * initialize runs.
 */
package com.telriren;

import android.content.Context;
import android.text.TextUtils;

import com.telriren.android.shell.common.HelperJNI;

import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public final class SecureLoadTask implements Runnable {
    public final ServiceConnector connector;
    /**
     * Passed unchanged to initialize; nothing else in the pass reads it.
     */
    public final long time;

    public SecureLoadTask(ServiceConnector connector, long time) {
        this.connector = connector;
        this.time = time;
    }

    @Override
    public final void run() {
        // When load(true) fails, only the loading flag is cleared and the pass ends, so loaded
        // keeps whatever value it held before.
        if (!connector.load(true)) {
            connector.loading.set(false);
            return;
        }

        BaseConnector base = connector;
        // initialize gets the connector's own config. Loading is cleared before loaded is set, so
        // loaded can briefly hold its old value while loading already reads false.
        boolean result = base.initialize(base.config, time);
        connector.loading.set(false);
        connector.loaded.set(result);

        //step: CHECK NETWORK
        Context appCtx = ContextHolder.getContext();
        String token = null;
        int netType = NetworkState.getType(appCtx);
        boolean e2e;
        boolean cached;
        // Only -1 counts as offline; any other network type goes on to collection. Initialization
        // is already recorded either way, so going offline changes only the report.
        if (netType == -1) {
            //当前环境无网，不发请求
            connector.report(
                    ServiceConnector.literal("76003a28333632606e3c2b3636772545003a2833363260652a307f6a3c3c232e2628252260", 73),
                    1002);

        } else {
            try {
                //RISK REPORT
                //采集设备信息，获取报文体
                byte[] d;
                // Stays null unless the response carries a remote-config object, and that decides
                // which of the two token-storage paths runs later.
                ReportPolicy policy = null;
                TimedRecord record = TokenReporter.getRecord();
                // For example, with record.time 0 and ttl 3,600,000 ms, the cached token is reused
                // only while now is at most 3,000,000.
                if (record != null
                        && System.currentTimeMillis() <= record.time + record.ttl - 600000L) {
                    //离过期时间小于10min，src要失效了，直接重取
                    token = record.token;
                }
                // Reached with an empty token when there was no record, when the record was too
                // close to expiry, or when the stored token was itself empty.
                if (TextUtils.isEmpty(token)) {
                    token = TokenReporter.obtain(appCtx, connector.config);
                }
                if (!TextUtils.isEmpty(token)) {
                    //获取token成功，进行e2e与硬件key采集
                    //E2E
                    e2e = RemoteConfig.isEnabled(appCtx, connector.config);
                    cached = RemoteConfig.isCached(appCtx, connector.config);
                    int[] codes = null;
                    // A failure here is swallowed and leaves codes null; collection is skipped
                    // only when there is also no cached config.
                    try {
                        codes = RemoteConfig.fetchCodes(appCtx, connector.config.appId, connector.config.appKey);
                    } catch (Throwable ignore) {

                    }
                    if (codes == null && !cached) {
                        connector.report(
                                ServiceConnector.literal("6b4951351b495e434302503d725d5e5758490a1a554647574b4d5b5f", 60),
                                1001);
                        // Returns before the upload step, so nothing is sent and no session data
                        // is stored.
                        return; //不采集
                    }
                    // hand the token to native code
                    HelperJNI.KK₭₭₭kkk₭kK(82, new Object[]{token});
                    try {
                        // A collection failure is logged as a COLLECT error and turned into null,
                        // which the upload step later reports as 1001.
                        d = connector.systemServices.collect(true, e2e, codes);
                    } catch (Throwable t) {
                        JSONObject error = ErrorReporter.toJson(t);
                        ErrorReporter.report(ErrorType.COLLECT, error);
                        d = null;
                    }
                    // decoded texts below are not used further
                    ServiceConnector.literal("635d63616b69725d6d797b7412377f79727c256e7122", 22);
                    if (d == null) {
                        ServiceConnector.literal("5c555c564f495255", 54);
                    } else {
                        ServiceConnector.literal("4d2d342b262d", 74);
                    }
                    ServiceConnector.literal("632917151f1d06297d4d020b01451d1d05565f0c410712111752430c021d1113174544051515414c090b541f41", 98);
                    if (e2e) {
                        ServiceConnector.literal("795459", 59);
                    } else {
                        ServiceConnector.literal("7c151718", 122);
                    }
                } else { //failed
                    // Without a token, collection runs with e2e forced to true and no codes, and
                    // the native token call is skipped.
                    try {
                        d = connector.systemServices.collect(true, true, null);
                    } catch (Throwable t) {
                        JSONObject error = ErrorReporter.toJson(t);
                        ErrorReporter.report(ErrorType.COLLECT, error);
                        d = null;
                    }
                    ServiceConnector.literal("630a34363c3e250a5e6e212822663e3e422e23432f622431323471602f213e3230346667263636626f2a28773c62", 65);
                }
                //REPORT
                if (d == null || d.length == 0) {
                    //collect failed
                    connector.report(
                            ServiceConnector.literal("6b6971153b697e636322701d527d7e7778692a3879767b777f", 28),
                            1001);
                } else {
                    //to upload
                    RiskInfoCollector collector = new RiskInfoCollector(connector.config, d, connector.sourceInfo.name);
                    // The result supplies the code that picks the branch below, plus json, label
                    // and message.
                    ParsedResponse parsed = collector.parse();
                    String code = parsed.code;
                    // The first of three known codes is the success path; any code not matched
                    // falls through to the final 1003 report.
                    if (code.equals(ServiceConnector.literal("084949", 43))) {
                        if (parsed.json == null) {
                            connector.report(
                                    ServiceConnector.literal("6d102e2e2a3332656e3c2b36367725591c3d2d32337f623178622e2b22292d2669", 73),
                                    1100);
                        } else { //param ok
                            // The opt getters turn missing keys into "" or 0, so an absent field
                            // shows up later as empty rather than as an exception.
                            String sessionId = ((JSONObject) parsed.json).optString(ServiceConnector.literal("5e37070f2b3d263a3d", 94), "");
                            String src = ((JSONObject) parsed.json).optString(ServiceConnector.literal("4c0e111b1e3238", 119), "");
                            String key = ((JSONObject) parsed.json).optString(ServiceConnector.literal("591719190f0c1a021e2235", 122), "");
                            int expire = ((JSONObject) parsed.json).optInt(ServiceConnector.literal("5c4654584d41707c5d5f7f774b5a50", 37), 0);
                            String format = parsed.label;
                            String prefix = ((JSONObject) parsed.json).optString(ServiceConnector.literal("5c", 119), "");
                            String extras = ((JSONObject) parsed.json).optString(ServiceConnector.literal("592e", 89), "");
                            //先确认远程配置是否发过来
                            JSONObject obj = ((JSONObject) parsed.json).optJSONObject(ServiceConnector.literal("5b", 30));
                            if (obj != null) {
                                policy = RemoteConfig.fetchPolicy(appCtx, connector.config, obj);
                                ServiceConnector.literal("5b78757c7b7a33696971222b3e7376636f6926236a717438276663673169697135", 22);
                            }
                            // With a policy, the record's time and ttl come from that policy and
                            // are stored through storeRecord. Without one, the record uses the
                            // current time with a fixed 259,200,000 ms (72 h) lifetime, and a
                            // formatted stamp is written to preferences instead.
                            if (policy != null) {
                                TokenReporter.saveRecord(src, policy.time, policy.ttl);
                                TokenReporter.storeRecord(appCtx, connector.config, src, policy.time);
                            } else {
                                TokenReporter.saveRecord(src, System.currentTimeMillis(), 259200000L);
                                int mode = SdkSettings.MODE;
                                // Reverses only a non-empty src, so "ab12" becomes "21ba"; a null
                                // or empty src passes through unchanged.
                                String reversed = TextUtils.isEmpty(src) ? src : new StringBuilder(src).reverse().toString();
                                String stamp = String.format(Locale.US,
                                        TokenReporter.literal("3778792e2f78", 115),
                                        Long.toHexString(System.currentTimeMillis()), reversed);
                                TokenReporter.literal("660a151f1a20271c55460f14115d42030602540c0c1447", 76);
                                String prefKey = TokenReporter.storageKey(connector.config);
                                TokenReporter.literal("613d383c1e142b212408026b7c3d383c6a6421336c352a79", 114);
                                PrefsStore.put(appCtx, prefKey, stamp);
                            }
                            // Both values are written only when non-empty, so an earlier stored
                            // value survives a response that lacks them.
                            if (!TextUtils.isEmpty(extras)) {
                                PrefsStore.put(appCtx, ServiceConnector.literal("4c441d18571b0d4152", 54), extras);
                            }
                            if (!TextUtils.isEmpty(prefix)) {
                                PrefsStore.put(appCtx, ServiceConnector.literal("4c7b2224717a66", 9), prefix);
                            }
                            // Runs before the field check, so it happens even when the response
                            // turns out to be incomplete.
                            ContextHelper.clear();
                            // If any one of the three fields is missing, the server message is
                            // reported as 1100 and no report task starts. Token storage above has
                            // already run by this point.
                            if (TextUtils.isEmpty(sessionId) || TextUtils.isEmpty(src) || TextUtils.isEmpty(key)) {
                                connector.report(
                                        String.format(Locale.US, ServiceConnector.literal("6d417f7f7b6263343f6d7a676726747f2c", 24),
                                                parsed.message),
                                        1100);
                            } else {
                                // Records src with the wall-clock time at which it was accepted.
                                connector.lastRecord = new TimedRecord(src, new Date().getTime());

                                ChecksumReporter checksum = ChecksumReporter.INSTANCE;
                                // The checksum thread starts only when a target is set, and it
                                // captures the config's enabled flag at this moment.
                                if (!TextUtils.isEmpty(checksum.target)) {
                                    boolean enabled = connector.config.isEnabled();
                                    Thread thread = new Thread(new ChecksumTask(checksum, appCtx, enabled));
                                    thread.setName(ChecksumReporter.literal("0e323332332435323e2e2e323568", 45));
                                    thread.start();
                                }
                                // Gets the connector's pending-task list along with the session
                                // fields; the expire value comes straight from the response,
                                // defaulting to 0 when absent.
                                ReportTask reportTask = new ReportTask(connector.pendingTasks,
                                        sessionId, src, key, expire, format,
                                        0, ServiceConnector.literal("6b300016100016", 116));
                                int state = ReportQueue.STATE;
                                TaskExecutor.INSTANCE.executor.execute(reportTask);
                                // The list is cleared on this thread as soon as execute returns,
                                // without waiting for the submitted task to run.
                                connector.pendingTasks.clear();
                            }
                        }
                    } else if (code.equals(ServiceConnector.literal("0e7f79", 27))) {
                        // The second known code is reported as 1004 along with the server message.
                        connector.report(
                                String.format(Locale.US, ServiceConnector.literal("6c291c080f00054c430a0b0b1255010a59", 109), parsed.message),
                                1004);
                    } else if (code.equals(ServiceConnector.literal("085d5c", 54))) {
                        // The third known code saves the app id and key, clears the stored token
                        // for this config and reports 1003. The next pass therefore has to obtain
                        // a fresh token.
                        ContextHelper.saveAppInfo(appCtx, connector.config.appId, connector.config.appKey);
                        TokenReporter.clear(appCtx, connector.config);
                        connector.report(
                                String.format(Locale.US, ServiceConnector.literal("792b23537f2d3a272766343f6c", 88), parsed.message),
                                1003);
                    } else {
                        // Unknown codes are also reported as 1003, but without clearing any stored
                        // state.
                        connector.report(
                                String.format(Locale.US, ServiceConnector.literal("791018684416011c1c5d0f0457", 99), parsed.message),
                                1003);
                    }
                }
            } catch (Throwable t) {
                ServiceConnector.literal("5f11022332000c19153f341b1a5c5604135b09", 113);
                // Any throwable in the online path ends up here and is reported as 1002 with its
                // message. That includes a failed cast of parsed.json or a null code from parse.
                connector.report(
                        String.format(Locale.US, ServiceConnector.literal("76754f5d464347151b495e434302505b08", 60), t.getMessage()),
                        1002);
            }
        }
    }
}
