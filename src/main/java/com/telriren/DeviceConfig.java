package com.telriren;

import android.text.TextUtils;

/**
 * A mutable settings holder. Every field is public and starts with the defaults set in the
 * constructor.
 */
public final class DeviceConfig {
    public int maxCount, retryCount, errorCode, connectTimeout, readTimeout;

    public String url;
    public String host;
    public String token;
    public String secret;
    public String region = "";
    public String key;
    public String errorMsg;
    public String appid;
    public String channel;
    public String version;

    public boolean useCache, isDebug, logEnabled;
    public boolean testMode, useService, checkSignature, collectImei, keyguardEnabled;
    public boolean isKgAllow, isDeAllow, isSrAllow, isClAllow;
    public boolean enabled, debugEnabled, shouldRetry, cacheEnabled;
    public String userAgent = "";

    public DeviceConfig() {
        connectTimeout = 1000;
        readTimeout = 15000;

        errorCode = 0;
        maxCount = Integer.MAX_VALUE;
        retryCount = 0;

        // isKeyValid compares key with a second decoded constant, so the two literals must stay in
        // step.
        key = decode("223b293b", 21);

        useCache = true;
        checkSignature = isDebug = enabled = true;
        debugEnabled = logEnabled = testMode = false;
        useService = cacheEnabled = keyguardEnabled = true;
        collectImei = shouldRetry = true;
        isKgAllow = isDeAllow = isSrAllow = isClAllow = true;

        errorMsg = "";
        url = "";
        host = "";
        token = "";

        secret = "";

        appid = "";
        channel = "";
        version = "";
    }

    // Decodes a hex string whose bytes are chained together with XOR under the given key.
    public static String decode(String encoded, int key) {
        try {
            int length = encoded.length() / 2;
            char[] chars = encoded.toCharArray();
            byte[] bytes = new byte[length];
            for (int i = 0; i < length; i++) {
                int pos = i * 2;
                int high = "0123456789abcdef".indexOf(chars[pos]) << 4;
                bytes[i] = (byte) ("0123456789abcdef".indexOf(chars[pos + 1]) | high);
            }
            // Same chained XOR as the other decode methods, but with its own constants (key 21
            // gives mask 0x15 ^ 0x3c = 0x29). Strings encoded for another class do not decode
            // here.
            byte mask = (byte) (key ^ 0x3c);
            byte current = (byte) (bytes[0] ^ 0x51);
            bytes[0] = current;
            for (int i = 1; i < length; i++) {
                current = (byte) (current ^ bytes[i] ^ mask);
                bytes[i] = current;
            }
            return new String(bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Each accessor reads one isXxAllow flag. keyguardEnabled and the other feature booleans are
     * not consulted by these methods.
     */
    public boolean canUseKeyguard() {
        return isKgAllow;
    }

    public boolean canUseService() {
        return isSrAllow;
    }

    public boolean canCollectDeviceId() {
        return isDeAllow;
    }

    public boolean shouldCollect() {
        return isClAllow;
    }

    public boolean isKeyValid() {
        // String.equals returns false for a null key, so a null key is never valid.
        return decode("213f2e3c", 18).equals(key);
    }

    // Returns value when set, otherwise a built-in default chosen by service and item.
    public static String resolve(String value, int item, String service) {
        // A non-empty value always wins, even when service is unknown.
        if (!TextUtils.isEmpty(value)) {
            return value;
        }

        // A null or empty service gives an empty default.
        if (TextUtils.isEmpty(service)) {
            return "";
        }

        // The hash is only a cheap pre-filter and equals confirms the match. If a decoded name
        // changes, its hash constant must change too, or that branch can never match.
        int hashCode = service.hashCode();
        int index;
        if (hashCode == 2155 && service.equals(decode("1210", 33))) {
            index = 4;
        } else if (hashCode == 2644 && service.equals(decode("026c", 68))) {
            index = 2;
        } else if (hashCode == 2718 && service.equals(decode("047f", 69))) {
            index = 0;
        } else if (hashCode == 69877 && service.equals(decode("177671", 94))) {
            index = 1;
        } else if (hashCode == 2242574 && service.equals(decode("18686f6a", 89))) {
            index = 3;
        } else {
            index = -1;
        }

        // item 1 selects one default. Any other item value, including 0 or negative, gets the
        // other.
        switch (index) {
            case 0:
                if (item == 1) {
                    return decode("39607c787f35697c267a2222696a22336d65616c363c776d", 64);
                }
                return decode("39021e1a1d570b1e441840550840510f07030e545e150f", 34);

            case 1:
                if (item == 1) {
                    return decode("396e7276713b677239733a2c67642c3d636b6f6238327963", 78);
                }
                return decode("39594541460c50450e440d0e531b0a545c58550f054e54", 121);

            case 2:
                if (item == 1) {
                    return decode("39627e7a7d376b7e226a34206b6820316f67636e343e756f", 66);
                }
                return decode("396c7074733965702c643a3b662e3f61696d603a307b61", 76);

            case 3:
                if (item == 1) {
                    return decode("39776b6f68227e6b2d6622357e7d35247a72767b212b607a", 87);
                }
                return decode("39594541460c504503480c0e531b0a545c58550f054e54", 121);

            case 4:
                if (item == 1) {
                    return decode("39667a7e79336f7a367739246f6c24356b63676a303a716b", 70);
                }
                return decode("39584440470d51440d521a1e5f454d47555f04044f55", 120);

            default:
                return "";
        }
    }
}
