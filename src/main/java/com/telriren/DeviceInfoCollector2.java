package com.telriren;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.WindowManager;

import com.telriren.android.shell.common.HelperJNI;

/**
 * Collects device information through the native helper.
 */
public final class DeviceInfoCollector2 {

    /**
     * Decodes a hex string masked with a running XOR.
     */
    public static String decode(String hex, int key) {
        try {
            // An odd-length input drops its last character. An empty input makes count 0, so
            // reading bytes[0] below throws and the method returns an empty string.
            int count = hex.length() / 2;
            char[] chars = hex.toCharArray();
            byte[] bytes = new byte[count];
            for (int i = 0; i < count; i++) {
                int index = i * 2;
                // Only lowercase hex digits map to values. Any other character gives -1, which
                // sets the byte's high bits without throwing.
                int high = "0123456789abcdef".indexOf(chars[index]) << 4;
                bytes[i] = (byte) ("0123456789abcdef".indexOf(chars[index + 1]) | high);
            }
            // Key 5 gives the mask 5 ^ 0x2d = 0x28. The first byte ignores the key and is XORed
            // only with 0x14.
            byte mask = (byte) (key ^ 0x2d);
            byte last = (byte) (bytes[0] ^ 0x14);
            bytes[0] = last;
            for (int i = 1; i < count; i++) {
                // Each byte is XORed with the byte decoded before it, so bytes must be decoded
                // strictly in order.
                last = (byte) (last ^ bytes[i] ^ mask);
                bytes[i] = last;
            }
            return new String(bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static ActivityManager getActivityManager(DeviceInfoCollector2 collector) {
        return collector.activityManager;
    }

    public static Context getContext(DeviceInfoCollector2 collector) {
        return collector.context;
    }

    public static Registry getRegistry(DeviceInfoCollector2 collector) {
        return collector.registry;
    }

    public static DeviceConfig getDeviceConfig(DeviceInfoCollector2 collector) {
        return collector.deviceConfig;
    }

    public final String collectInfo() {
        String result = null;
        try {
            // Passing raw as false asks for the Base64 form, so the bytes are ASCII.
            byte[] bytes = fetchRaw(false, true, null);
            if (bytes != null) {
                result = new String(bytes, decode("41293a433d", 5));
            }
        } catch (Throwable throwable) {
            DiagnosticReport.record(ErrorCode.SYSTEM_INFO_ERROR, DiagnosticReport.exceptionToJson(throwable));
        }
        // Null when the native call returns nothing or anything throws. Throws are recorded in the
        // diagnostic report.
        return result;
    }

    /**
     * Returns the native result as is when raw is set, otherwise Base64 encoded.
     */
    public final byte[] fetchRaw(boolean raw, boolean flag, int[] ids) {
        // Locking on the class makes calls from all instances run one at a time.
        synchronized (DeviceInfoCollector2.class) {
            try {
                // A failure here is recorded, and the native call below still runs.
                NativeDispatcher.dispatch(this.registry, raw, this.deviceConfig.indexes);
            } catch (Throwable throwable) {
                DiagnosticReport.record(ErrorCode.SYSTEM_INFO_ERROR, DiagnosticReport.exceptionToJson(throwable));
            }
            // The decoded value is not used.
            decode("726a6079585b72783c306330", 84);
            byte[] bytes = (byte[]) HelperJNI.KK₭₭₭kkk₭kK(12, new Object[]{Boolean.valueOf(raw), Boolean.valueOf(flag), ids});
            if (bytes != null) {
                if (raw) {
                    return bytes;
                }
                return Base64.encode(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            }
            return null;
        }
    }

    /**
     * The registry
     */
    public final Registry registry = new Registry();

    /**
     * The context
     */
    public Context context;

    /**
     * The device configuration.
     */
    public DeviceConfig deviceConfig;

    /**
     * Activity manager
     */
    public ActivityManager activityManager;

    /**
     * Connectivity manager
     */
    public ConnectivityManager connectivityManager;

    /**
     * Telephony manager
     */
    public TelephonyManager telephonyManager;

    /**
     * Wifi manager
     */
    public WifiManager wifiManager;

    /**
     * Window manager
     */
    public WindowManager windowManager;
}
