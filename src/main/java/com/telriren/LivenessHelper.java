/*
 * Starts a liveness check in a component reached only by reflection. Two class names come from
 * decode. A dynamic Proxy implementing the callback interface forwards its calls to a
 * LivenessCallbackHandler built around the caller's TDRiskLivenessCallback. A static method on the
 * detector class is then invoked with that proxy. lastStartTime debounces repeated calls.
 */
package com.telriren;

import android.app.Activity;
import android.os.SystemClock;

import com.telriren.mobrisk.TDRiskLivenessCallback;

import java.lang.reflect.Proxy;

public abstract class LivenessHelper {

    /**
     * elapsedRealtime of the last accepted start. It starts at 0, so a call within the first
     * second after boot is also ignored.
     */
    public static long lastStartTime;

    public static void startLiveness(Activity activity, String str, TDRiskLivenessCallback tDRiskLivenessCallback) {
        // Ignore repeated starts within one second
        if (SystemClock.elapsedRealtime() - lastStartTime <= 1000) {
            return;
        }

        // Set before the reflective work, so a start that then fails still blocks retries for a
        // second. Example: a start accepted at 5000 ms makes a call at 5800 ms ignored, while a
        // call at 6001 ms is accepted.
        lastStartTime = SystemClock.elapsedRealtime();

        try {
            Class<?> livenessDetector = Class.forName(decode(36, "69767839207c7d7c7d6a7b7c7060607c7b3a387f656971716c7a27376e23356b633d006a725f656971716c7a"));
            Class<?> detectCallback = Class.forName(decode(103, "69353b7a633f3e3f3e29383f3323233f38797b3c262a32322f3964742d607628207e43292e023e21021c262a32322f39091b3439373a3b31"));

            // 创建动态代理
            Object callbackProxy = Proxy.newProxyInstance(
                    livenessDetector.getClassLoader(),
                    new Class<?>[]{detectCallback},
                    new LivenessCallbackHandler(tDRiskLivenessCallback)
            );

            Class<?>[] types;
            Object[] values;
            // Picks one of two overloads, (Activity, String, callback) or (String, callback), so
            // the parameter types must match the detector's declared signatures exactly.
            if (activity != null) {
                types = new Class<?>[]{Activity.class, String.class, detectCallback};
                values = new Object[]{activity, str, callbackProxy};
            }
            else {
                types = new Class<?>[]{String.class, detectCallback};
                values = new Object[]{str, callbackProxy};
            }

            // The null receiver targets a static method. Any exception, including a missing class,
            // is only printed, and the caller's callback is never told.
            ReflectionUtils.invokeMethod(livenessDetector, null, decode(23, "79524e51726c565a42425f49"), types, values);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Decodes a hex string and undoes the chained XOR applied to it
    public static String decode(int key, String str) {
        try {
            int length = str.length() / 2;
            char[] charArray = str.toCharArray();
            byte[] bArr = new byte[length];
            for (int i = 0; i < length; i++) {
                bArr[i] = (byte)("0123456789abcdef".indexOf(charArray[i * 2]) << 4 | "0123456789abcdef".indexOf(charArray[i * 2 + 1]));
            }
            // Uses 0x5e for the mask and 0xa for the first byte; unlike the other decode helpers,
            // the key comes before the string here.
            byte mask = (byte) (key ^ 0x5e);
            byte prev = (byte) (bArr[0] ^ 0xa);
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
