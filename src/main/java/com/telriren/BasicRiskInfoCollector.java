/*
 * Builds the request description for one kind of risk-info upload: name, URL, action, version,
 * headers and parameters. These come from the shared InitConfig plus a key given at construction.
 * getParams hands the key to HelperJNI and appends a random digit. getHeaders copies app identity
 * fields from the config, and getVersion picks 1 or 2 from two config flags. The literal names and
 * URLs come from the local decode.
 */
package com.telriren;

import android.text.TextUtils;

import com.telriren.android.shell.common.HelperJNI;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public final class BasicRiskInfoCollector extends RiskInfoBase {

    public final byte[] key;

    public BasicRiskInfoCollector(InitConfig initConfig, byte[] key) {
        super(initConfig);
        this.key = key;
    }

    @Override
    public final String getName() {
        return decode("1235362d", 5);
    }

    @Override
    public final byte[] getKey() {
        return key;
    }

    @Override
    public final String getUrl() {
        return decode("2322332f363931262e353272733f2422226a6d343524373f", 28);
    }

    @Override
    public final Map getParams() {
        // When the config reports enabled, no parameter map is built at all, and callers get null
        // rather than an empty map.
        if (initConfig.isEnabled()) {
            return null;
        }

        HashMap map = new HashMap();
        Object keyObj = HelperJNI.KK₭₭₭kkk₭kK(73, new Object[]{key});
        // A non-String result adds nothing and leaves the map empty. Otherwise the value is the
        // string plus one digit from 0 to 9. Math.abs(Integer.MIN_VALUE) stays negative, so in
        // that single case the suffix is -8.
        if (keyObj instanceof String) {
            int absInt = Math.abs(new SecureRandom().nextInt()) % 10;
            decode("19427c7e74766d42447c7e74766d3f397864616069263d7c66727b34716e2a", 68);
            map.put(decode("363d2f", 2), keyObj + String.valueOf(absInt));
        }
        return map;
    }

    @Override
    public final Map getHeaders() {
        HashMap headers = new HashMap();
        // The app key and the app name are sent only when non-empty, while the channel below is
        // put unconditionally, even when null.
        if (!TextUtils.isEmpty(initConfig.appKey)) {
            headers.put(decode("321517021e0f13", 43), initConfig.appKey);
        }

        headers.put(decode("342521372c3037", 25), decode("77707474727275", 68));

        if (!TextUtils.isEmpty(initConfig.appName)) {
            headers.put(decode("233b2a110436", 5), initConfig.appName);
        }

        headers.put(decode("236e7f41507377", 80), initConfig.channel);

        // extra accompanies only enabled configs, the same state in which getParams returns null.
        if (initConfig.isEnabled()) {
            headers.put(decode("212e2c2a252e2c", 10), initConfig.extra);
        }

        return headers;
    }

    @Override
    public final String getAction() {
        return initConfig.actionCode;
    }

    @Override
    public final int getVersion() {
        // Returns 1 only when the config is enabled and not supported; both other combinations
        // give 2.
        if (!initConfig.isEnabled()) {
            return 2;
        }

        if (!initConfig.supported) {
            return 1;
        }

        return 2;
    }

    // Decodes a hex string and undoes the chained XOR applied to it
    public static String decode(String str, int key) {
        try {
            int length = str.length() / 2;
            char[] charArray = str.toCharArray();
            byte[] bArr = new byte[length];
            for (int i = 0; i < length; i++) {
                bArr[i] = (byte)("0123456789abcdef".indexOf(charArray[i * 2]) << 4 | "0123456789abcdef".indexOf(charArray[i * 2 + 1]));
            }
            // Same chained scheme as the other decode helpers, but with 0x2f for the mask and 0x42
            // for the first byte, so input encoded for one class does not decode correctly in
            // another.
            byte mask = (byte) (key ^ 0x2f);
            byte prev = (byte) (bArr[0] ^ 0x42);
            bArr[0] = prev;
            for (int i = 1; i < length; i++) {
                byte current = bArr[i];
                prev = (byte) (prev ^ current ^ mask);
                bArr[i] = prev;
            }
            return new String(bArr, "UTF-8");
        }
        catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
