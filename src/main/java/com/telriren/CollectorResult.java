package com.telriren;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 * Holds a collector's id, type, value and extra lines, plus a timestamp.
 */
public final class CollectorResult {
    public String id;
    public final String  extra;
    public String type;
    public String  value;
    public final long timestamp;

    /**
     * This constructor leaves id, type and value null.
     */
    public CollectorResult(String extra, long timestamp){
        this.extra = extra;
        this.timestamp = timestamp;
    }

    public CollectorResult(Collector collector, long timestamp) {
        this.id = collector.getId();
        this.type = collector.getType();
        this.value = collector.getValue();

        String extra = null;

        // The collector must be a BaseCollector, or this cast throws ClassCastException.
        ArrayList<String> lines = ((BaseCollector)collector).extraLines;

        StringBuilder mExtra = new StringBuilder();

        for (String s : lines) {
            // Every line ends with a newline, including the last. For example, "a" and "b" give
            // "a\nb\n".
            mExtra.append(s).append('\n');
        }
        String tmp = String.valueOf(mExtra);
        // With no lines, extra is null rather than an empty string.
        if (!TextUtils.isEmpty(tmp)) {
            extra = tmp;
        }
        this.extra = extra;

        this.timestamp = timestamp;
    }

    /**
     * Decodes a hex string whose bytes are XOR-chained with a key derived from the salt.
     */
    public static String decode(String hex, int salt) {
        try {
            int size = hex.length() / 2;
            char[] chars = hex.toCharArray();
            byte[] data = new byte[size];
            for (int i = 0; i < size; i++) {
                int offset = i * 2;
                data[i] = (byte) (("0123456789abcdef".indexOf(chars[offset]) << 4) | "0123456789abcdef".indexOf(chars[offset + 1]));
            }
            // For example, salt 0x14 gives k = 0.
            byte k = (byte) (salt ^ 0x14);
            data[0] = (byte) (data[0] ^ 0x31);
            for (int j = 1; j < size; j++) {
                data[j] = (byte) (data[j] ^ data[j - 1] ^ k);
            }
            return new String(data, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
