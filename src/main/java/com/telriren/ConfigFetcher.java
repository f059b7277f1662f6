/*
 * Supplies a device token and keeps it fresh. getToken tries the in-memory record, then the
 * persisted one, then waits on a pending fetch, and last calls TokenReporter.fetchToken.
 * refreshConfig sends a device request, parses the reply and picks a branch from its action
 * string: it stores a new token, records an action code, or clears stored state. handleResult and
 * scheduleFetch queue that work on ExecutorHolder, guarded by the inherited flags ready, started,
 * busy, scheduled, scheduling and fetched and by the local state counter. Literal strings pass
 * through decode before use.
 */
package com.telriren;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.telriren.android.shell.common.HelperJNI;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public final class ConfigFetcher extends GuardBase {
    /**
     * Set to 0 when handleResult fails, 1 when it succeeds and 2 when getToken returns.
     * loadCachedValue only sends a device request in state 1, and scheduleFetch reads it.
     */
    public final AtomicInteger state = new AtomicInteger(0);
    /**
     * Has a count of one; getToken waits on it for up to config.timeoutMs while a fetch is busy or
     * scheduled.
     */
    public final CountDownLatch latch = new CountDownLatch(1);
    /**
     * Given to UpdateChecker.schedule when there is no network, so a fetch can be tried again
     * later through scheduleFetch.
     */
    public final LoaderCallback initTask = () -> {
        decode("09574d5f444145171d4b4b5459515f5255150440464b58591812535054194141", 63);
        Thread.currentThread().getName();
        decode("053437383213172d62682d2f25273c6e7b3c3c323d74783d3c382e3c2c7f75337c74312b6e7320697b2d2d323f37393433",
                89);
        // Passes delay zero. Every guard in scheduleFetch still applies, so this can do nothing.
        scheduleFetch(new DelayedInit(this, false), 0L);
    };

    /**
     * Returns null when there is no in-memory record, when decoding gives an empty string, or when
     * anything throws. A forced record is decoded in full mode. Otherwise full mode is used only
     * if the state is 1, a device request is allowed, and the request returns bytes. Every other
     * path decodes in partial mode.
     */
    public final synchronized String loadCachedValue() {
        try {
            TimedRecord record = TokenReporter.getRecord();
            if (record != null) {
                String value;
                if (!record.forced) {
                    if (state.get() == 1) {
                        Context ctx = ContextHolder.getContext();
                        boolean usePublicKey = RemoteConfig.checkFlagOne(ctx, config);
                        boolean skipReport = RemoteConfig.checkFlagTwo(ctx, config);
                        int[] auxKeys = null;
                        try {
                            // A failure here leaves auxKeys null, the same as the server giving no
                            // ids.
                            auxKeys = RemoteConfig.fetchIds(ctx, config.appKey, config.appSecret);
                        } catch (Throwable t) {
                        }
                        // The request needs either the ids or the skip flag. With neither,
                        // decoding falls back to partial mode.
                        if (auxKeys != null || skipReport) {
                            byte[] raw;
                            try {
                                // A failed request is reported and becomes null bytes, so decoding
                                // drops to partial mode and does not fail.
                                raw = deviceInfo.request(true, usePublicKey, auxKeys);
                            } catch (Throwable t) {
                                JSONObject details = Logger.toJson(t);
                                Logger.reportJson(ErrorReport.REQUEST_FAILED, details);
                                raw = null;
                            }
                            if (raw != null) {
                                value = decodeValue(record.token, true);
                            } else {
                                value = decodeValue(record.token, false);
                            }
                        } else {
                            value = decodeValue(record.token, false);
                        }
                    } else {
                        value = decodeValue(record.token, false);
                    }
                } else {
                    value = decodeValue(record.token, true);
                }
                // An empty result falls through to null, so getToken goes on to its next source.
                if (!TextUtils.isEmpty(value)) {
                    return value;
                }
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * Reports NOT_STARTED and throws while ready is false. The lookup runs under the instance
     * lock, so it is serialised with loadCachedValue and checkSecurity.
     */
    public final String getToken() {
        if (!ready.get()) {
            ErrorReport report = ErrorReport.NOT_STARTED;
            reportError(report);
            throw new IllegalStateException(report.message);
        }
        String result;
        synchronized (this) {
            Context ctx = ContextHolder.getContext();
            result = loadCachedValue();
            // The persisted record is read only while flag three is clear; the same flag also
            // makes scheduleFetch return early.
            if (TextUtils.isEmpty(result) && !RemoteConfig.checkFlagThree(ctx, config)) {
                TimedRecord record = TokenReporter.loadRecord(ctx, config);
                if (record != null) {
                    String cached = record.token;
                    if (!TextUtils.isEmpty(cached)) {
                        TokenReporter.saveRecord(record);
                        // Uses the persisted record's own forced flag to pick full or partial
                        // decoding.
                        result = decodeValue(cached, record.forced);
                    }
                }
            }
            if (TextUtils.isEmpty(result)) {
                // Waits only if a fetch is in progress or queued. A timeout is reported but is not
                // fatal. Any exception, including an interrupt, is swallowed, and fetchToken below
                // runs anyway.
                if (busy.get() || scheduled.get()) {
                    long timeout = config.timeoutMs;
                    try {
                        if (!latch.await(timeout, TimeUnit.MILLISECONDS)) {
                            String msg = decode("28003b6e75337c6d2c3227273d337d6e273e326520", 89) + timeout;
                            Logger.report(ErrorReport.TIMEOUT, msg);
                        }
                        decode("100f11044d543b38322a0a120321340c0e124b03", 122);
                    } catch (Throwable ignored) {
                    }
                }
                result = TokenReporter.fetchToken(ctx, deviceInfo.getDeviceId(), config);
            }
        }
        // Runs after the lock is released, on every successful return, so each read queues another
        // fetch attempt.
        scheduleFetch(new DelayedInit(this, false), 0L);
        state.set(2);
        return result;
    }

    /**
     * Returns null when the native check answers true, or an ErrorReport otherwise. An empty
     * appKey is rejected before the native call. A null answer and a false answer give different
     * reports.
     */
    @Override
    public final Object checkSecurity() {
        if (TextUtils.isEmpty(config.appKey)) {
            return ErrorReport.EMPTY_KEY;
        }
        synchronized (this) {
            Boolean result = (Boolean) HelperJNI.KK₭₭₭kkk₭kK(58, new Object[]{config.appId});
            if (result == null) {
                return ErrorReport.NULL_RESPONSE;
            } else if (!result) {
                return ErrorReport.ERROR_RESPONSE;
            } else {
                return null;
            }
        }
    }

    public final boolean refreshConfig() {
        // A stored token counts only while it is more than 600000 ms (ten minutes) from expiry.
        // For example, timestamp 1,000,000 plus validity 3,600,000 gives a cutoff of 4,000,000, so
        // at time 4,000,001 the persisted token is read instead.
        if (!started.get()) {
            throw new IllegalStateException(decode("06", 74));
        }
        Context ctx = ContextHolder.getContext();
        TimedRecord rec = TokenReporter.getRecord();
        String tokenStr = rec == null ? null : (System.currentTimeMillis() > rec.timestamp + rec.validity - 600000L ? null : rec.token);
        if (TextUtils.isEmpty(tokenStr)) {
            tokenStr = TokenReporter.readToken(ctx, config);
        }
        byte[] payload;
        if (!TextUtils.isEmpty(tokenStr)) {
            boolean usePublicKey = RemoteConfig.checkFlagOne(ctx, config);
            boolean skipReport = RemoteConfig.checkFlagTwo(ctx, config);
            int[] auxKeys = null;
            try {
                auxKeys = RemoteConfig.fetchIds(ctx, config.appKey, config.appSecret);
            } catch (Throwable t) {
            }
            // When a token is present, the request must have either the ids or the skip flag, or
            // the method throws.
            if (auxKeys == null && !skipReport) {
                throw new IllegalStateException(decode("05", 113));
            }
            // The token goes to the native helper with code 82 before the request is built.
            HelperJNI.KK₭₭₭kkk₭kK(82, new Object[]{tokenStr});
            try {
                payload = deviceInfo.request(true, usePublicKey, auxKeys);
            } catch (Throwable t) {
                JSONObject details = Logger.toJson(t);
                Logger.reportJson(ErrorReport.REQUEST_FAILED, details);
                payload = null;
            }
            decode("3c77494b414358774753515e381d555358560f445b08", 61);
            decode(payload != null ? "126c756a676c" : "036b626871776c6b", payload != null ? 10 : 9);
            decode("3c0a34363c3e250a5e6e212822663e3e26757c2f622431323471602f213e3230346667263636626f2a28773c62", 64);
            decode(usePublicKey ? "267974" : "237a7877", usePublicKey ? 23 : 20);
        } else {
            try {
                // With no token, the request always asks for public-key mode and sends no ids.
                payload = deviceInfo.request(true, true, null);
            } catch (Throwable t) {
                JSONObject details = Logger.toJson(t);
                Logger.reportJson(ErrorReport.REQUEST_FAILED, details);
                payload = null;
            }
            decode("3c2e1012181a012e7a4a050c06421a1a660a07670b460015161055440b051a1614104243021212464b0e0c531846", 100);
        }
        // A missing payload becomes an exception, so callers see a transport failure as a throw,
        // not as false.
        if (payload == null) {
            decode("3c231d1f15170c23774e0f1f1f4b440b115e490103050308", 105);
            throw new IllegalStateException(decode("04", 60));
        }
        // The parsed action string picks the branch. Five known actions return true; the reset
        // action and any unknown action return false.
        ParsedResponse parsed = new BasicRiskInfoCollector(config, payload).collect();
        JSONObject json = (JSONObject) parsed.body;
        String action = parsed.action;
        String message = parsed.extra;
        if (decode("574646", 37).equals(action)) {
            if (json != null) {
                String newToken = json.optString(decode("13352a20250903", 77));
                String fullToken = json.optString(decode("0568637f", 17));
                JSONObject policyJson = json.optJSONObject(decode("04", 34));
                TokenPolicy policy = null;
                if (policyJson != null) {
                    policy = RemoteConfig.parsePolicy(ctx, config, policyJson);
                    // A ttl of -1 skips the report. The report also needs a non-empty first
                    // capture group from PatternHolder's pattern matched against appKey; a bad
                    // pattern is ignored.
                    if (policy.ttl != -1L) {
                        String appKey = config.appKey;
                        String trimmed = null;
                        if (appKey != null) {
                            try {
                                Matcher m = Pattern.compile(PatternHolder.getPattern()).matcher(appKey);
                                if (m.find()) {
                                    trimmed = m.group(1);
                                }
                            } catch (Throwable t) {
                            }
                        }
                        if (!TextUtils.isEmpty(trimmed)) {
                            reportAsync(trimmed, policy.type, newToken);
                        }
                    }
                    decode("04626f6661602973736b383124696c7975733c39706b6e223d7c797d2b73736b2f", 13);
                }
                // With a policy, its issue time and validity are used. Without one, the token is
                // stored for 259200000 ms (three days) from now and saved locally under prefsKey.
                if (policy != null) {
                    TokenReporter.storeToken(newToken, policy.issuedAt, policy.validMillis);
                    TokenReporter.persistToken(ctx, config, newToken, policy.issuedAt);
                } else {
                    TokenReporter.storeToken(newToken, System.currentTimeMillis(), 259200000L);
                    InitConfig cfg = config;
                    // The token is stored reversed, prefixed with the current time in hex
                    String reversed = !TextUtils.isEmpty(newToken)
                            ? new StringBuilder(newToken).reverse().toString() : newToken;
                    String entry = String.format(Locale.US, TokenReporter.decode("3778792e2f78", 115),
                            Long.toHexString(System.currentTimeMillis()), reversed);
                    TokenReporter.decode("660a151f1a20271c55460f14115d42030602540c0c1447", 76);
                    String key = TokenReporter.prefsKey(cfg);
                    TokenReporter.decode("613d383c1e142b212408026b7c3d383c6a6421336c352a79", 114);
                    PrefsStore.save(ctx, key, entry);
                }
                // Runs whether or not a policy was present.
                ContextHelper.refresh();
                if (!TextUtils.isEmpty(fullToken)) {
                    // The full token is saved under a second key only when it is non-empty.
                    PrefsStore.save(ctx, decode("134c1513464d51", 63), fullToken);
                }
                // Once set, scheduleFetch returns early unless the state is 1.
                fetched.set(true);
            } else {
                Logger.report(ErrorReport.INVALID_RESPONSE, decode("046e636c6d7738286d6a7d676568716a6d223e7b7a6a75743823713e3e7b7a6a75743825763f2964716861", 15));
            }
            // This sits outside the body check, so the source task starts even when the success
            // reply had no body, as long as the source string is non-empty.
            ConfigSource source = ConfigSource.instance;
            InitConfig cfg = config;
            if (!TextUtils.isEmpty(source.source)) {
                boolean enabled = cfg.isEnabled();
                Thread thread = new Thread(new ConfigSourceTask(source, ctx, enabled));
                thread.setName(ConfigSource.decode("0e323332332435323e2e2e323568", 45));
                thread.start();
            }
            return true;
        } else if (decode("544044", 32).equals(action)) {
            CacheWriter.put(config.appId, ActionCodes.CODE_1);
            Logger.report(ErrorReport.ACTION_ONE, message);
            return true;
        } else if (decode("540f04", 111).equals(action)) {
            String id = config.appId;
            // The timestamped entry is saved only when put returns true, and it is written under
            // the CacheWriter class lock.
            if (CacheWriter.put(id, ActionCodes.CODE_2)) {
                synchronized (CacheWriter.class) {
                    if (!TextUtils.isEmpty(id)) {
                        String entry = String.format(Locale.US, CacheWriter.decode("0219184f4e19", 46),
                                id, Long.valueOf(System.currentTimeMillis()));
                        PrefsStore.save(ctx, CacheWriter.decode("533960653832", 72), entry);
                    }
                }
            }
            Logger.report(ErrorReport.ACTION_FIVE, message);
            return true;
        } else if (decode("54363c", 86).equals(action)) {
            CacheWriter.put(config.appId, ActionCodes.CODE_4);
            Logger.report(ErrorReport.ACTION_TWO, message);
            return true;
        } else if (decode("546162", 0).equals(action)) {
            CacheWriter.put(config.appId, ActionCodes.CODE_3);
            Logger.report(ErrorReport.ACTION_THREE, message);
            return true;
        } else if (decode("576d6c", 7).equals(action)) {
            // Clears the stored key data and the token store, then returns false, so the caller
            // treats the refresh as failed.
            InitConfig cfg = config;
            ContextHelper.clear(ctx, cfg.appKey, cfg.appSecret);
            TokenReporter.reset(ctx, config);
            Logger.report(ErrorReport.ACTION_FOUR, message);
            return false;
        } else {
            // An unrecognised action is reported with the reply's extra text.
            Logger.report(ErrorReport.INVALID_RESPONSE, parsed.extra);
            return false;
        }
    }

    /**
     * Always passes 0 to the superclass and ignores index. On success the state becomes 1 and one
     * AsyncInitTask is queued. The scheduled compare-and-set makes sure only one is queued, and it
     * is cleared again if both submit attempts fail, so a later call can retry. busy is cleared on
     * both outcomes, which ends the wait condition in getToken.
     */
    @Override
    public final boolean handleResult(Map map, int index) {
        boolean success = super.handleResult(map, 0);
        if (success) {
            state.set(1);
            AsyncInitTask task = new AsyncInitTask(this);
            if ((state.get() == 1 || !started.get()) && scheduled.compareAndSet(false, true)) {
                boolean submit = ExecutorHolder.submit(task, 0L);
                if (!submit && !ExecutorHolder.submit(task, 0L)) {
                    scheduled.set(false);
                }
            }
        } else {
            state.set(0);
        }
        busy.set(false);
        Log.i(decode("33707b756b7777", 3), decode("337d093e7a6226246a6a70393e6b7b6d6b7b6d", 14));
        return success;
    }

    /**
     * Null or empty input gives an empty string. Otherwise full selects TokenReporter.transform
     * mode 1 and partial selects mode 0.
     */
    public static String decodeValue(String input, boolean full) {
        if (!TextUtils.isEmpty(input)) {
            if (full) {
                String result = TokenReporter.transform(input, 1);
                decode("046b667f747061766623337c63696c56516a23257c3e336a6e72226001017a7d", 4);
                return result;
            } else {
                String result = TokenReporter.transform(input, 0);
                decode("042c2138333726312164743b242e2b11162d64623b79742d2935652760603d", 67);
                return result;
            }
        }
        return "";
    }

    /**
     * Returns at once; the native call with code 67 runs on TaskExecutor's executor with the
     * token, the type boxed as an Integer, and the content.
     */
    public static void reportAsync(final String token, final int type, final String content) {
        Runnable reporter = () -> HelperJNI.KK₭₭₭kkk₭kK(67, new Object[]{token, Integer.valueOf(type), content});
        TaskExecutor.instance.executor.execute(reporter);
    }

    /**
     * The guards run in order. It returns if a submit is already pending; if a token was fetched
     * and the state is not 1; or if flag three is set. A network type of -1 defers initTask to
     * UpdateChecker. Otherwise the scheduling flag is claimed and the task is submitted up to
     * twice, and the flag is released if both attempts fail.
     */
    public final void scheduleFetch(DelayedInit task, long delay) {
        if (scheduling.get()) return;
        if (state.get() != 1 && fetched.get()) {
            decode("1777687c7a707c302160676d3e226b7075393b746e21377230367778757c743137727377617363303a7c332577687c7a707c30306666622726736375737574", 22);
            return;
        }
        Context ctx = ContextHolder.getContext();
        if (RemoteConfig.checkFlagThree(ctx, config)) {
            decode("013b2f23347776392a2b3b27213733", 81);
            return;
        }
        if (NetworkState.getType(ctx) == -1) {
            UpdateChecker.schedule(ctx, initTask);
            decode("153f2a26322f393f081f2e2e24373b3f60285c03392b303531111f2e2e24373b3f", 75);
        } else if (scheduling.compareAndSet(false, true)) {
            boolean submitted = ExecutorHolder.submit(task, delay);
            if (!submitted) {
                submitted = ExecutorHolder.submit(task, delay);
            }
            if (!submitted) {
                scheduling.set(false);
            }
        }
    }

    // Decodes a hex string whose bytes are XOR-chained with the given key
    public static String decode(String hex, int key) {
        try {
            // Two hex characters make one byte, so an odd trailing character is ignored. Digits
            // are expected in lowercase.
            byte[] data = new byte[hex.length() / 2];
            char[] chars = hex.toCharArray();
            for (int i = 0; i < data.length; i++) {
                int hi = "0123456789abcdef".indexOf(chars[i * 2]) << 4;
                int lo = "0123456789abcdef".indexOf(chars[i * 2 + 1]);
                data[i] = (byte) (hi | lo);
            }
            // The mask is key XOR 0x63, so key 99 gives mask zero. The first byte is XORed only
            // with 0x67.
            byte mask = (byte) (key ^ 0x63);
            // Empty input leaves no byte 0. The resulting exception is caught and the method
            // returns an empty string.
            data[0] = (byte) (data[0] ^ 0x67);
            for (int i = 1; i < data.length; i++) {
                // data[i - 1] has already been decoded, so each byte is XORed with the previous
                // decoded byte and the mask. With mask zero, a byte 0x41 that follows a decoded
                // 0x20 becomes 0x61.
                data[i] = (byte) (data[i] ^ data[i - 1] ^ mask);
            }
            // Any failure, including a bad index or encoding, prints the stack trace and returns
            // an empty string.
            return new String(data, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
