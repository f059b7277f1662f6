/*
 * Stores and reads per-app, per-channel settings in the SharedPreferences file named by
 * PrefsStore.prefsName. Its string constants are held as hex and decoded at run time by decrypt or
 * TokenReporter.decodeText. parsePolicy takes a server JSON object, returns a ReportPolicy and
 * writes interval, list, counter, sampling, expiry and key entries. loadConfigBundle, isSwitchOn,
 * shouldSample, readIntArray and readSwitch read entries back and fall back to defaults or null
 * when an entry is absent or malformed. Most preference keys come from loadString, so keyPrefix,
 * which is shared and mutable, changes every key derived that way.
 */
package com.telriren;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import java.security.SecureRandom;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class RemoteConfig {

    static {
        decrypt("21243c", 112);
        decrypt("25075e59594c0813", 71);
        decrypt("3259", 28);
        decrypt("251a43521b1d", 90);
        decrypt("2240", 0);
        decrypt("25673e39393c7075606c6a", 39);
        decrypt("250d545e1018", 77);
        decrypt("25633a386075", 35);
        decrypt("2206", 85);
        decrypt("3c3c25", 104);
        decrypt("6070202b7875343b7b66313767762420", 96);
    }

    /**
     * loadString puts this value in front of the app id before hashing, so changing it after
     * entries are written makes the same appId and channel map to different keys, and the old
     * entries are no longer found.
     */
    public static String keyPrefix = "";

    /**
     * Returns null if there is no entry, the separator is missing, the split does not give exactly
     * two fields, the policy field does not decode, or anything throws. Otherwise it returns the
     * token and three lists.
     */
    public static ConfigBundle loadConfigBundle(Context context, InitConfig config) {
        String tmpCache = "";
        try {
            String key = loadString(decrypt("224d", 13), config.appId, config.channel);
            String str = PrefsStore.prefsName;
            String cache = context.getSharedPreferences(str, 0).getString(key, "");
            // The entry must hold a token and a Base64 policy joined by a separator. String.split
            // treats its argument as a regular expression.
            if (!TextUtils.isEmpty(cache) && cache.contains(decrypt("723d", 109))) {
                String[] cacheArray = cache.split(decrypt("7249", 25));
                if (cacheArray.length != 2) {
                    return null;
                }
                String token = cacheArray[0];
                String policy = cacheArray[1];
                try {
                    // A Base64 or charset failure is swallowed and leaves tmpCache empty, which
                    // the next check turns into a null result.
                    byte[] policyBytes = Base64.decode(policy, Base64.DEFAULT);
                    String policyString = decrypt("047e6d146a", 47);
                    tmpCache = new String(policyBytes, policyString);
                } catch (Throwable ignore2) {
                }
                if (TextUtils.isEmpty(tmpCache) || TextUtils.isEmpty(token)) {
                    return null;
                }
                // Malformed JSON throws here and is caught by the outer handler, which returns
                // null.
                JSONObject policyObj = new JSONObject(tmpCache);
                CopyOnWriteArrayList<String> white = new CopyOnWriteArrayList<>();
                CopyOnWriteArrayList<String> black = new CopyOnWriteArrayList<>();
                CopyOnWriteArrayList<String> filters = new CopyOnWriteArrayList<>();
                String whiteKey = decrypt("212931", 125);
                String balckKey = decrypt("2272", 33);
                String filterKey = decrypt("3c7960", 45);
                // optJSONArray gives null for a missing or non-array value, so that list stays
                // empty rather than failing.
                JSONArray whiteList = policyObj.optJSONArray(whiteKey);
                JSONArray blackList = policyObj.optJSONArray(balckKey);
                JSONArray filterList = policyObj.optJSONArray(filterKey);
                if (whiteList != null) {
                    for (int i = 0; i < whiteList.length(); ++i) {
                        String object = whiteList.optString(i);
                        // Empty strings are dropped in each of the three loops, so the lists hold
                        // only non-empty entries.
                        if (!TextUtils.isEmpty(object)) {
                            white.add(object);
                        }
                    }
                }
                if (blackList != null) {
                    for (int i = 0; i < blackList.length(); ++i) {
                        String object = blackList.getString(i);
                        if (!TextUtils.isEmpty(object)) {
                            black.add(object);
                        }
                    }
                }
                if (filterList != null) {
                    for (int i = 0; i < filterList.length(); ++i) {
                        String filter = filterList.optString(i);
                        if (!TextUtils.isEmpty(filter)) {
                            filters.add(filter);
                        }
                    }
                }
                ConfigBundle configBundle = new ConfigBundle();
                configBundle.token = token;
                configBundle.whitelist = white;
                configBundle.blacklist = black;
                // The third list, built from the filter array, is carried in the extras field.
                configBundle.extras = filters;
                return configBundle;
            }
        } catch (Throwable throwable) {
        }
        return null;
    }

    // Decodes a hex string and undoes its rolling XOR.
    public static String decrypt(String text, int key) {
        try {
            // Two hex digits make one byte, so an odd final character is ignored. Only lowercase
            // digits are found by indexOf.
            int c = text.length() / 2;
            char[] t = text.toCharArray();
            byte[] data = new byte[c];
            for (int i = 0; i < c; i++) {
                int pos = i * 2;
                int v1 = "0123456789abcdef".indexOf(t[pos]) << 4;
                data[i] = (byte) ("0123456789abcdef".indexOf(t[pos + 1]) | v1);
            }
            // Each later byte is XORed with the previous decoded byte and with key ^ 0x50. The
            // first byte uses the fixed 0x51 instead. Example: text "7041", key 0x50 gives mask 0,
            // then 0x70^0x51 = 0x21, and 0x21^0x41^0 = 0x60.
            byte mask = (byte) (key ^ 0x50);
            // For empty text c is 0, so data[0] throws. The catch below then returns "".
            byte prev = (byte) (data[0] ^ 0x51);
            data[0] = prev;
            for (int i = 1; i < c; i++) {
                prev = (byte) (prev ^ data[i] ^ mask);
                data[i] = prev;
            }
            return new String(data, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * A missing entry reads as 1, so the switch counts as on until some other int is stored.
     */
    public static boolean isSwitchOn(Context context, InitConfig config) {
        String key = loadString(decrypt("257b2220786d", 59), config.appId, config.channel);
        String str = PrefsStore.prefsName;
        int result = context.getSharedPreferences(str, 0).getInt(key, 1);
        decrypt("2311020324351f063f231a0508030b010f3222181b110d4e4015004f1c0350", 86);
        return result == 1;
    }

    public static boolean shouldSample(Context context, InitConfig config) {
        String appId = config.appId;
        String channel = config.channel;
        String key = loadString(decrypt("25441d1a1a1f5356434f49", 4), appId, channel);
        String str = PrefsStore.prefsName;
        String cache = context.getSharedPreferences(str, 0).getString(key, "");
        decrypt("23273435121732272b2d6276242d327d6333683d666a392d2d3566", 96);
        int weight = 0;
        // The cached entry holds a hex timestamp followed by a weight.
        if (!TextUtils.isEmpty(cache) && cache.contains(decrypt("7507", 87))) {
            // The weight is taken from two characters past the start of the separator, and the
            // time is everything before it.
            int compare = cache.indexOf(decrypt("7544", 20));
            String weightStr = cache.substring(compare + 2);
            String timeStr = cache.substring(0, compare);
            long lastTime = 0;
            boolean parsed;
            try {
                // The time is read as hex. If either parse fails, weight stays 0, because the
                // weight assignment comes after the time parse.
                lastTime = Long.parseLong(timeStr, 16);
                weight = Integer.parseInt(weightStr);
                parsed = true;
            } catch (Exception ignore) {
                parsed = false;
            }
            if (parsed) {
                long now = System.currentTimeMillis();
                String expireKey = loadString(decrypt("2531686f6f7a3e25", 113), appId, channel);
                // With no stored expiry the window is 86,400,000 ms, which is 24 hours.
                long expire = context.getSharedPreferences(PrefsStore.prefsName, 0).getLong(expireKey, 86400000L);
                decrypt("37787d6864622d2968727a727a6a6e3a2b627b773a396b627d322c7c2f327b7a7f7a656979737e7521657a3e", 47);
                // An entry older than the window no longer counts, and its weight is reset to 0.
                if (now - lastTime <= expire) {
                    decrypt("23293a3b1c193c29252376243b7f", 110);
                } else {
                    decrypt("211b190f1414091f0f4a48090c1915135c4b13061715190f", 94);
                    weight = 0;
                }
            }
        }
        // random is an integer from 0 to 99. With weight 30 the method returns true for 70 of the
        // 100 values. A weight of 100 or more gives false unless it is 0, and a negative weight
        // always gives true.
        float random = new SecureRandom().nextInt(100);
        return weight == 0 || random >= weight;
    }

    public static String loadString(String format, String origin, String hashOrigin) {
        // Example: origin "a" and hashOrigin "b" hash keyPrefix + "a" + separator + "b". The final
        // key is format + separator + that hash, so each app and channel pair gets its own key.
        String tmp = keyPrefix + origin + decrypt("7c", 120) + hashOrigin;
        String hashed = StringEncoder.hash(tmp);
        String key = TextBuilder.newBuilder(format).append(decrypt("7c", 101)).append(hashed).toString();
        decrypt("36050c0c101412163720193b3614011d0c102635101429291b5e5200194b1a1a0251585b1614011d0c10551a1a0251540a144a15101429291b441d0251", 87);
        return key;
    }

    public static int[] readIntArray(Context context, String appId, String channel) {
        String key = loadString(decrypt("25267f753b33", 102), appId, channel);
        String str = PrefsStore.prefsName;
        String cache = context.getSharedPreferences(str, 0).getString(key, "");
        decrypt("23081b1a353e0428331d020e0c083c30131617084c51121a43051a49", 79);
        // Only values matching this pattern are parsed. An empty or missing entry that does not
        // match returns null. parsePolicy checks the same pattern before storing.
        if (!Pattern.matches(decrypt("0f3a3874033b6c194f3a740343", 28), cache)) {
            return null;
        }
        String[] arrays = cache.split(decrypt("0d56", 38));
        int len = arrays.length;
        int[] ints = new int[len];
        for (int i = 0; i < len; ++i) {
            // An element that is too large for an int throws NumberFormatException to the caller,
            // because nothing here catches it.
            ints[i] = Integer.parseInt(arrays[i]);
        }
        return ints;
    }

    public static ReportPolicy parsePolicy(Context context, InitConfig config, JSONObject jsonObject) {
        ReportPolicy serverPolicy = new ReportPolicy();
        // The interval is in seconds and defaults to 259200. The ReportPolicy keeps it in ms, so
        // 259200 becomes 259,200,000.
        long interval = jsonObject.optLong(decrypt("275f", 13), 259200L);
        serverPolicy.fetchedAt = System.currentTimeMillis();
        serverPolicy.intervalMs = interval * 1000;

        String tokenKeyHeader = TokenReporter.decodeText("666b32347b342079", 38);
        // Unlike loadString, this key uses TokenReporter.decodeText and hashes appId and channel
        // without keyPrefix.
        String key = config.appId + TokenReporter.decodeText("3f", 98) + config.channel;
        String hashed = StringEncoder.hash(key);
        String reportKey = TextBuilder.newBuilder(tokenKeyHeader).append(TokenReporter.decodeText("3f", 21)).append(hashed).toString();
        TokenReporter.decodeText("750112352d0e010b2a2e14283114102d2d1f5a1e1e0655", 94);
        TokenReporter.decodeText("615d585c6861424d476662586178424a427f724b470a1b54001c4c174219154652524a0e", 18);
        PrefsStore.write(context, reportKey, interval * 1000);

        String fields = decrypt("3f4840", 21);
        String cache = jsonObject.optString(fields, "");
        // A missing or empty field clears this app's state and then stores the empty string. A
        // non-empty value is stored only if it matches the readIntArray pattern, otherwise the
        // previous value stays.
        if (TextUtils.isEmpty(cache)) {
            ContextHelper.clearState(context, config.appId, config.channel);
        }
        key = decrypt("250e575d131b", 78);
        reportKey = loadString(key, config.appId, config.channel);
        decrypt("26435d5b576d675d716a45464f405174694a4f4e5115125d0915451e4b101c4f5b5b4310", 22);
        if (!TextUtils.isEmpty(cache)) {
            if (Pattern.matches(decrypt("0f3a3874033b6c194f3a740343", 28), cache)) {
                PrefsStore.write(context, reportKey, cache);
            }
        } else {
            PrefsStore.write(context, reportKey, cache);
        }
        // -1 marks an absent field, so these two counters are written only when the server sends
        // them. A sent value of -1 is never stored.
        int connectFail = jsonObject.optInt(decrypt("241711", 86), -1);
        if (connectFail != -1) {
            key = decrypt("255b02135a5c", 27);
            reportKey = loadString(key, config.appId, config.channel);
            decrypt("267b65636f4e58685f5f767c6563787f435a60636975362a65312d7d267328247763637b3f", 46);
            PrefsStore.write(context, reportKey, connectFail);
        }
        int tokenExpired = jsonObject.optInt(decrypt("370712", 68), -1);
        if (tokenExpired != -1) {
            key = decrypt("2521787a2237", 97);
            reportKey = loadString(key, config.appId, config.channel);
            decrypt("260e10161a2838120b322e1708050e060c023f2f15161c00435f1044580853065d510216160e4a", 91);
            PrefsStore.write(context, reportKey, tokenExpired);
        }

        // The weight defaults to 0, and the expiry comes in minutes, so 60 becomes 3,600,000 ms. A
        // missing expiry stores 0.
        int sampleWeight = jsonObject.optInt(decrypt("37292c393533", 126), 0);
        long expire = jsonObject.optLong(decrypt("27455e", 10), 0L) * 60000L;
        long time = System.currentTimeMillis();
        key = decrypt("25540d0a0a0f4346535f59", 20);
        reportKey = loadString(key, config.appId, config.channel);
        decrypt("266c7274784a4e6b7e72743b3d72263a6a31643f336074746c28", 57);
        String ctxString = decrypt("742c2d7a7b3b", 42);
        // Stores the current time as hex together with the weight. Locale.US keeps the digits
        // ASCII.
        PrefsStore.write(context, reportKey, String.format(Locale.US, ctxString, Long.toHexString(time), sampleWeight));
        key = decrypt("25471e19190c4853", 7);
        reportKey = loadString(key, config.appId, config.channel);
        decrypt("26322c2a26141035202c2a13003a323a3222261f133237322d64632c7864346f3a616d323b7a333237322d21313b363dbc64118d3276", 103);
        PrefsStore.write(context, reportKey, expire);

        String aesKeyKey = decrypt("3225", 96);
        String reportPort = jsonObject.optString(aesKeyKey);
        String portKey = decrypt("2240", 0);
        String host = jsonObject.optString(portKey);
        // Both fields must be non-empty. The second one is AES-decrypted with a constant key. If
        // decryption throws, aesKey stays empty and nothing is written.
        if (!TextUtils.isEmpty(reportPort) && !TextUtils.isEmpty(host)) {
            String aesKey = "";
            try {
                String keyText = decrypt("60481813404d0c03435e090f5f4e1c18", 88);
                aesKey = AesCrypto.aesDecrypt(host, keyText);
                decrypt("325f1c5757", 26);
                decrypt("7d2d7231623c", 113);
            } catch (Throwable ignore1) {
            }
            if (!TextUtils.isEmpty(aesKey)) {
                String tmp = decrypt("2264", 36);
                cache = "";
                try {
                    // The decrypted value is stored re-encoded as Base64 of its bytes. If encoding
                    // fails, the entry is written with an empty second part.
                    byte[] hashKey = aesKey.getBytes(decrypt("0467740d73", 54));
                    byte[] encodes = Base64.encode(hashKey, Base64.DEFAULT);
                    cache = new String(encodes, decrypt("0470631a64", 33));
                } catch (Throwable ignore2) {
                }
                reportKey = loadString(tmp, config.appId, config.channel);
                PrefsStore.write(context, reportKey, String.format(Locale.US, decrypt("741315454313", 21), reportPort, cache));
            }
        }
        // A missing sample rate stays -1 and a missing port becomes 443.
        serverPolicy.sampleRate = jsonObject.optInt(decrypt("2159", 16), -1);
        serverPolicy.port = jsonObject.optInt(decrypt("210d", 93), 443);
        return serverPolicy;
    }

    public static boolean readSwitch(Context context, InitConfig config) {
        boolean state = config.enabled;
        String key = loadString(decrypt("25025b4a0305", 66), config.appId, config.channel);
        String str = PrefsStore.prefsName;
        int cache = context.getSharedPreferences(str, 0).getInt(key, -1);
        decrypt("2350434276615166664f455c5a41467a63595a504c0f1256500e5d4211", 23);
        // Only a stored 1 or 0 overrides config.enabled. A missing entry reads as -1, and like any
        // other value it falls back to the config.
        if (cache == 1 || cache == 0) {
            return cache == 1;
        }
        return state;
    }
}
