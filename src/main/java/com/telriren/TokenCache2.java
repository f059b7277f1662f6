/*
 * Process-wide record of the last accepted token, its time and its ActionCodes. update does its
 * check and set under the class lock, so concurrent callers can't both accept the same repeat.
 */
package com.telriren;

import android.text.TextUtils;

public abstract class TokenCache2 {

    public static ActionCodes action;
    public static long lastTime;
    public static String token;

    static {
        // Starting at DEFAULT means the first non-empty token is always accepted.
        action = ActionCodes.DEFAULT;
    }

    // Returns false when the same token was already stored less than two hours ago
    public static boolean update(String newToken, ActionCodes newAction) {
        synchronized (TokenCache2.class) {
            if (!TextUtils.isEmpty(newToken)) {
                // Only a repeat whose stored action is LAST is refused, and only within 7,200,000
                // ms (2×60×60×1000). Example: same token stored at t with LAST returns false at
                // t+1h; at t+3h it returns true and resets lastTime. The stored action is tested,
                // not newAction.
                if (newToken.equals(token)
                        && action == ActionCodes.LAST
                        && System.currentTimeMillis() - lastTime < 7200000L) {
                    return false;
                }

                token = newToken;
                lastTime = System.currentTimeMillis();
                action = newAction;
                return true;
            }
            // A null or empty token returns false and leaves all state untouched.
            return false;
        }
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
            // Uses 0x61 for the mask and 0x27 for the first byte.
            byte mask = (byte) (key ^ 0x61);
            byte prev = (byte) (bArr[0] ^ 0x27);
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
