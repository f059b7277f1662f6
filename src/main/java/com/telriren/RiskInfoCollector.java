/*
 * Describes a second risk-info request: a fixed name and URL from decode, the action from
 * InitConfig, and a version that is always 2. getParams passes the optional CacheEntry value
 * through HelperJNI with 87. It also passes the key through HelperJNI with 73 and adds one random
 * digit to the result. The headers hold one constant pair and the config app key.
 */
package com.telriren;

import com.telriren.android.shell.common.HelperJNI;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public final class RiskInfoCollector extends RiskInfoBase {

    public final byte[] key;
    public final CacheEntry cacheEntry;

    public RiskInfoCollector(InitConfig initConfig, byte[] key, CacheEntry CacheEntry) {
        super(initConfig);
        this.key = key;
        cacheEntry = CacheEntry;
    }

    @Override
    public final String getName() {
        return decode("1a1f1c07", 122);
    }

    @Override
    public final byte[] getKey() {
        return key;
    }

    @Override
    public final String getUrl() {
        return decode("2b051408111e16010912155554180305054d4a1312031018", 110);
    }

    @Override
    public final Map getParams() {
        HashMap map = new HashMap();
        // Without a cache entry only the key parameter can appear. The cast throws
        // ClassCastException out of getParams if the helper returns a non-String, whereas the key
        // path below checks instanceof first.
        if (cacheEntry != null) {
            map.put(decode("2972", 15), (String) HelperJNI.KK₭₭₭kkk₭kK(87, new Object[]{cacheEntry.value}));
        }

        Object keyObj = HelperJNI.KK₭₭₭kkk₭kK(73, new Object[]{key});
        if (keyObj instanceof String) {
            // Appends one digit from 0 to 9. In the Integer.MIN_VALUE case Math.abs stays negative
            // and the suffix is -8.
            int absInt = Math.abs(new SecureRandom().nextInt()) % 10;
            decode("1117292b2123381711292b2123386a6c2d3134353c73682933272e61243b7f", 68);
            map.put(decode("3e2735", 77), keyObj + String.valueOf(absInt));
        }
        return map;
    }

    @Override
    public final Map getHeaders() {
        HashMap headers = new HashMap();
        headers.put(decode("3c303422392522", 89), decode("7f070303050502", 102));
        // Unlike BasicRiskInfoCollector, the app key is put even when it is empty or null.
        headers.put(decode("3a6d6f7a66776b", 6), initConfig.appKey);
        return headers;
    }

    @Override
    public final String getAction() {
        return initConfig.actionCode;
    }

    @Override
    public final int getVersion() {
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
            // Uses 0x7a for the mask and 0x4a for the first byte.
            byte mask = (byte) (key ^ 0x7a);
            byte prev = (byte) (bArr[0] ^ 0x4a);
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
