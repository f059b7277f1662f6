package com.telriren;

import android.text.TextUtils;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * DiagnosticReport records diagnostic messages keyed by error code.
 */
public abstract class DiagnosticReport {

    static {
        // The decoded values are not used.
        decode("6d28050e4f055617444d0c030e020a43075b17020f191d4e4800060d0340055617444d040e024e4211584a190b1d030405020a4f5910050417131e5c", 55);
        decode("536172646a77", 74);
        decode("6e5a61342f69263776687d7d676927347d64683f7a", 92);
        decode("521200171d", 41);
        decode("550f0b17", 62);
        decode("714075786e6a393f7e717c30357b7b615f4261605b4378617a7d612f3e7b7f75616b393b7e6d4a52717e7455516b", 64);
    }

    /**
     * Decodes a hex string masked with a running XOR.
     */
    public static String decode(String hex, int key) {
        try {
            int count = hex.length() / 2;
            char[] chars = hex.toCharArray();
            byte[] bytes = new byte[count];
            for (int i = 0; i < count; i++) {
                int index = i * 2;
                int high = "0123456789abcdef".indexOf(chars[index]) << 4;
                bytes[i] = (byte) ("0123456789abcdef".indexOf(chars[index + 1]) | high);
            }
            // Key 55 gives the mask 55 ^ 0x3c = 0x0b. The first byte is always XORed with 0x21.
            byte mask = (byte) (key ^ 0x3c);
            byte last = (byte) (bytes[0] ^ 0x21);
            bytes[0] = last;
            for (int i = 1; i < count; i++) {
                last = (byte) (last ^ bytes[i] ^ mask);
                bytes[i] = last;
            }
            return new String(bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Record diagnostic message to the report.
     *
     * @param errorCode the error code
     * @param json      the message
     */
    public static synchronized void record(ErrorCode errorCode, JSONObject json) {
        // get and put are separate map calls, so records run one at a time. An empty or missing
        // entry is replaced outright.
        String existing = (String) reports.get(errorCode.key);
        if (TextUtils.isEmpty(existing)) {
            reports.put(errorCode.key, json.toString());
            return;
        }
        String text = json.toString();
        // A new message is appended after a separator only if its exact text is not already in the
        // entry, so duplicates are kept once.
        if (!existing.contains(text)) {
            reports.put(errorCode.key, TextBuilder.newBuilder(existing).append(decode("0d16", 38)).append(text).toString());
        }
    }

    public static void record(ErrorCode code, String msg) {
        JSONObject json = new JSONObject();
        try {
            // A failed put leaves the object empty, and it is still recorded.
            json.put(decode("534f5c4a4459", 100), msg);
        } catch (JSONException ex) {
            ex.toString();
        }
        record(code, json);
    }

    public static String summarize() {
        // With nothing recorded, this returns an empty string without building JSON.
        if (reports.size() == 0) {
            return "";
        }
        JSONObject json = new JSONObject();
        synchronized (reports) {
            for (Object value : reports.values()) {
                String msg = (String) value;
                if (!TextUtils.isEmpty(msg)) {
                    try {
                        JSONObject obj = new JSONObject(msg);
                        // optString returns "" for a missing field, so empty values can be merged
                        // here and are removed further down.
                        String str1 = obj.optString(decode("536073656b76", 75));
                        String str2 = obj.optString(decode("55787c60", 73));
                        String str3 = obj.optString(decode("525d4f5852", 102));
                        String ss1 = json.optString(decode("532f3c2a2439", 4));
                        String ss2 = json.optString(decode("557a7e62", 75));
                        String ss3 = json.optString(decode("520012050f", 59));
                        if (TextUtils.isEmpty(ss1)) {
                            json.put(decode("53190a1c120f", 50), str1);
                        } else {
                            // This is a substring check, so a value contained in an earlier one is
                            // not appended.
                            if (!ss1.contains(str1)) {
                                json.put(decode("530615030d10", 45), ss1 + decode("5d", 87) + str1);
                            }
                        }
                        if (TextUtils.isEmpty(ss2)) {
                            json.put(decode("5514100c", 37), str2);
                        } else {
                            if (!ss2.contains(str2)) {
                                json.put(decode("55202438", 17), ss2 + decode("5d", 67) + str2);
                            }
                        }
                        if (TextUtils.isEmpty(ss3)) {
                            json.put(decode("52687a6d67", 83), str3);
                        } else {
                            if (!ss3.contains(str3)) {
                                json.put(decode("520c1e0903", 55), ss3 + decode("5d", 2) + str3);
                            }
                        }

                    } catch (Exception ex) {

                    }
                }

            }
            if (json.length() == 0) {
                return "";
            }
            // Fields whose merged value stayed empty are removed before serializing.
            if (TextUtils.isEmpty(json.optString(decode("537665737d60", 93)))) {
                json.remove(decode("531506101e03", 62));
            }
            if (TextUtils.isEmpty(json.optString(decode("55212539", 16)))) {
                json.remove(decode("557c7864", 77));
            }
            if (TextUtils.isEmpty(json.optString(decode("520b190e04", 48)))) {
                json.remove(decode("52594b5c56", 98));
            }

            return json.toString();
        }
    }

    public static JSONObject exceptionToJson(Throwable throwable) {
        try {
            JSONObject json = new JSONObject();
            // getLocalizedMessage may be null, and putting null removes the key instead of storing
            // it.
            json.put(decode("53382b3d332e", 19), throwable.getLocalizedMessage());
            json.put(decode("555e5a46", 111), throwable.getClass().getName());
            StackTraceElement[] stackTrace = throwable.getStackTrace();
            // Only the first stack frame whose class name matches is kept, then the loop stops.
            for (StackTraceElement stackTraceElement : stackTrace) {
                if (stackTraceElement.getClassName().contains(decode("425d53120b575657564150575b4b4b5750111e5e5b474c575c", 109))) {
                    json.put(decode("527a687f75", 65), stackTraceElement.toString());
                    break;
                }
            }
            return json;
        } catch (Throwable unused) {
            // Any failure yields an empty object, never null.
            return new JSONObject();
        }
    }

    /**
     * Stores the data.
     */
    public static final ConcurrentHashMap reports = new ConcurrentHashMap();
}
