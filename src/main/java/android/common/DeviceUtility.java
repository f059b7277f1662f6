package android.common;

import android.app.Application;
import android.common.log.Logger;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

public class DeviceUtility {

    /**
     * Get device id, based on android ID and telephony device id as well as telephony serial number.
     *
     * @param application Current Application
     * @return Return device ID.
     */
    public static String getDeviceId(Application application) {

        final TelephonyManager tm = (TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE);

        // Concatenating with "" turns a null result into the text "null", so hashCode below never
        // sees null.
        final String tmDevice = "" + tm.getDeviceId();
        final String tmSerial = "" + tm.getSimSerialNumber();
        final String androidId = "" + android.provider.Settings.Secure.getString(
                application.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

        // High 64 bits come from the Android ID hash. Low 64 bits put the device id hash in the
        // upper half and OR in the SIM serial hash, so the same inputs always give the same UUID.
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xffffffffL));
        return deviceUuid.toString();
    }

    public static String getSubscriberId(Application application) {
        TelephonyManager telephonyManager = (TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getSubscriberId();
    }

    /**
     * Get application version name that defined in manifest.xml file.
     * @param application Current application instance.
     * @return Return version name. Return empty string if can't find version.
     */
    public static String getVersionName(Application application) {
        String versionName;
        try {
            PackageInfo pInfo = application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package is logged, and the method returns an empty string instead of
            // throwing.
            Logger.error("PlanetConfiguration","get version name error",e);
            versionName = "";
        }
        return versionName;
    }

    /**
     * Get device description information.
     * @return Return device name.
     */
    public static String getDeviceInfo() {
        return Build.MODEL;
    }

    /**
     * Get device OS information.
     * @return Return device OS name.
     */
    public static String getDeviceOsInfo() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Check whether current network is available.
     *
     * @param context Current context instance.
     * @return If return true, means network can be available.
     * If return false, means network can't be connected.
     */
    public static boolean isNetWorkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null when no network is active, which counts as unavailable.
        if(cm.getActiveNetworkInfo() != null){
            return cm.getActiveNetworkInfo().isAvailable();
        }
        return false;
    }

    /**
     * Read channel id from raw resource file.
     * @param context Current context.
     * @param channelResourceFileId channel resource id.
     * @return Return channel id GUID.  If the file holds no channel id, will return empty GUID.
     * @throws IOException Throw reading exception.
     */
    public static final Guid loadChannelId(Context context, int channelResourceFileId)
            throws IOException {

        // Only the first line is read, byte by byte. Reading stops at LF (10) or CR (13), and
        // bytes above 127 are dropped.
        StringBuilder text = new StringBuilder();
        InputStream is = context.getResources().openRawResource(channelResourceFileId);
        while (true) {
            int c = is.read();
            if (c == -1) {
                break;
            }
            if(c==10 || c==13){
                break;
            }

            if (c <= 127) {
                text.append((char) c);
            }
        }
        is.close();
        String guidString = text.toString().trim();
        // A file that is empty or only whitespace on its first line gives Guid.empty instead of a
        // parse attempt.
        return !TextUtils.isEmpty(guidString) ? Guid.parse(guidString) : Guid.empty;
    }
}
