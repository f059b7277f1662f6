/*
 * Loads a cached entry for one app id and key pair from shared preferences. The preference key is
 * a decoded prefix plus KeyEncoder.encode of the id, a separator and the key, so each pair has its
 * own slot. The stored text is split into a string, a long and an int to form a CacheEntry in
 * entry.
 */
package com.telriren;

import android.content.Context;

public final class TokenCache {
    // Decodes a hex string whose bytes are XOR-chained with the given key.
    public static String decode(String encoded, int key) {
        try {
            int length = encoded.length() / 2;
            char[] hex = encoded.toCharArray();
            byte[] data = new byte[length];
            for (int i = 0; i < length; i++) {
                data[i] = (byte) (("0123456789abcdef".indexOf(hex[i * 2]) << 4) | "0123456789abcdef".indexOf(hex[i * 2 + 1]));
            }
            byte k = (byte) (key ^ 0x11);
            data[0] = (byte) (data[0] ^ 0x41);
            for (int i = 1; i < length; i++) {
                data[i] = (byte) (data[i] ^ data[i - 1] ^ k);
            }
            return new String(data, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public final Context appContext;
    public final InitConfig config;
    public CacheEntry entry;
    public String message;

    public TokenCache(Context context, InitConfig initConfig) {
        // Only the application context is kept, not the one passed in.
        this.appContext = context.getApplicationContext();
        this.config = initConfig;
    }

    public final void load() {
        Context context = this.appContext;
        InitConfig initConfig = this.config;
        String source = initConfig.appId + decode("6c", 101) + initConfig.appKey;
        String key = decode("35663f28603e3a7438", 103) + KeyEncoder.encode(source);
        String raw = context.getSharedPreferences(PrefsStore.PREFS_NAME, 0).getString(key, "");
        CacheEntry entry = null;
        if (!raw.isEmpty()) {
            // String.split treats the decoded separator as a regular expression.
            String[] parts = raw.split(decode("1d777777", 30));
            // Stored as three parts: value, a long and an int
            if (parts.length == 3) {
                try {
                    String string = parts[0];
                    // For parts "abc", "120", "3" this gives CacheEntry("abc", 120L, 3); a
                    // non-numeric part throws and leaves entry null.
                    long expireAt = Long.parseLong(parts[1]);
                    int version = Integer.parseInt(parts[2]);
                    entry = new CacheEntry(string, expireAt, version);
                } catch (Exception e) {
                    decode("023315030309181f0a0f4e50151405191f15474715021f1f4a", 19);
                    ErrorLog.log(e).toString();
                }
            }
        }
        // entry is replaced on every load and is null when nothing is stored, the part count is
        // not three, or parsing fails.
        this.entry = entry;
    }
}
