package com.telriren;

import android.app.KeyguardManager;
import android.content.Context;

import java.lang.reflect.Method;
import java.util.concurrent.ThreadPoolExecutor;

public final class KeyguardDeviceIdProvider extends BaseCollector {

    public final KeyguardManager keyguardManager;

    public KeyguardDeviceIdProvider(Context context, ServiceCallback callback) {
        super(context, callback);
        // getSystemService can return null here, so isAvailable and getDeviceId both check the
        // field before use.
        keyguardManager = (KeyguardManager) context.getSystemService(decode("4a0614161a1c1b1e", 21));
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
            // Each decoded byte is the previous decoded byte XOR the input byte XOR this mask, so
            // one bad byte corrupts all bytes after it. For key 21 the mask is 0x15 ^ 0x1d = 0x08.
            byte mask = (byte) (key ^ 0x1d);
            byte current = (byte) (bytes[0] ^ 0x21);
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

    @Override
    public String getSourceName() {
        return decode("624c607c7664", 125);
    }

    @Override
    public boolean isAvailable() {
        boolean ret = false;

        if (keyguardManager == null) {
            return ret;
        }

        try {
            // getDeclaredMethod only finds methods declared on the runtime class itself. A missing
            // method or a failed call is swallowed and reports false.
            Method methodInKeyguard = keyguardManager.getClass().getDeclaredMethod(decode("48774d4b686d72706b7c6c", 112));
            Object value = methodInKeyguard.invoke(keyguardManager);
            if (value == null) {
                return ret;
            }

            // A non-Boolean result throws ClassCastException, which is caught and also gives
            // false.
            return (Boolean) value;
        } catch (Throwable ignored) {
        }

        return ret;
    }

    @Override
    public void execute(ThreadPoolExecutor executorService) {
        // The executor is not used; the provider is handed to deviceIdHelper on the calling
        // thread.
        deviceIdHelper.collect(this);
    }

    @Override
    public String getDeviceId() {
        String ret = null;

        if (keyguardManager == null) {
            return ret;
        }

        try {
            // Gives null when the method is missing, throws, or returns null.
            Method methodInKeyguard = keyguardManager.getClass().getDeclaredMethod(decode("4e554e4d505f79765055", 69));
            Object value = methodInKeyguard.invoke(keyguardManager);
            if (value == null) {
                return ret;
            }
            return value.toString();
        } catch (Throwable ignored) {
        }

        return ret;
    }

}
