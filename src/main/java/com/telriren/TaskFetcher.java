/*
 * Describes one request of type 2 for the RiskInfoBase flow, supplying its path, action, headers,
 * tag and JSON body. buildParams gathers the client code, a remote config value, package name and
 * version, fixed entries, the app key and two optional stored preferences into a map. getBody
 * serialises that map to JSON bytes.
 */
package com.telriren;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class TaskFetcher extends RiskInfoBase {
    // Decodes a hex string whose bytes are XOR-chained with the given key.
    public static String decode(String encoded, int key) {
        try {
            int length = encoded.length() / 2;
            char[] hex = encoded.toCharArray();
            byte[] data = new byte[length];
            for (int i = 0; i < length; i++) {
                data[i] = (byte) (("0123456789abcdef".indexOf(hex[i * 2]) << 4) | "0123456789abcdef".indexOf(hex[i * 2 + 1]));
            }
            byte k = (byte) (key ^ 0x38);
            data[0] = (byte) (data[0] ^ 0x52);
            for (int i = 1; i < length; i++) {
                data[i] = (byte) (data[i] ^ data[i - 1] ^ k);
            }
            return new String(data, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public TaskFetcher(InitConfig initConfig) {
        super(initConfig);
    }

    @Override
    public final int getType() {
        return 2;
    }

    @Override
    public final String getPath() {
        return decode("027e7d66", 89);
    }

    @Override
    public final Map getHeaders() {
        // Map.of gives an immutable map and throws if appKey is null.
        return Map.of(decode("22", 82), this.configKey.appKey);
    }

    @Override
    public final String getAction() {
        return decode("332938243d323a2d253e39797d212439", 0);
    }

    @Override
    public final byte[] getBody() {
        try {
            // Any failure while building or encoding the body gives null rather than an exception.
            return new JSONObject(buildParams()).toString().getBytes(decode("0754473e40", 109));
        } catch (Exception e) {
            return null;
        }
    }

    public final HashMap buildParams() {
        String appVersion;
        HashMap params = new HashMap();
        // If the context is null, the unguarded preference reads below throw, so getBody returns
        // null.
        Context context = ContextHolder.getContext();
        params.put(decode("3305", 55), this.configKey.clientCode);
        ConfigBundle configData = RemoteConfig.fetch(context, this.configKey);
        // Kept as a decoded default when no config bundle or value is found.
        String configValue = decode("62", 60);
        if (!(configData == null || configData.value == null)) {
            configValue = configData.value;
        }
        // The app details are built as a nested JSON object but stored as its string form, so the
        // body carries them as an escaped string.
        JSONObject appInfo = new JSONObject();
        try {
            String key = decode("62", 100);
            String pkg = "";
            try {
                pkg = context.getPackageName();
            } catch (Exception ignored) {
            }
            appInfo.put(key, pkg);
            key = decode("63", 5);
            appVersion = "";
            try {
                // A null versionName makes JSONObject.put remove the key, so the version entry can
                // be absent.
                appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (Exception ignored) {
            }
            appInfo.put(key, appVersion);
            appInfo.put(decode("60", 26), decode("67626666606067", 65));
            appInfo.put(decode("61", 99), configValue);
            params.put(decode("333b", 11), appInfo.toString());
        } catch (JSONException e) {
            // On a JSON error the whole app-details entry is left out, but the remaining params
            // are still added.
            e.printStackTrace(System.out);
        }
        params.put(decode("3d", 78), decode("63", 110));
        params.put(decode("22", 12), this.configKey.appKey);
        String storedKey = decode("265d04014e0214584b", 117);
        String storedValue = context.getSharedPreferences(PrefsStore.PREFS_NAME, 0).getString(storedKey, "");
        // Each stored preference is added only when it is non-empty; absent values leave their
        // params keys out.
        if (!TextUtils.isEmpty(storedValue)) {
            params.put(decode("3333", 30), storedValue);
        }
        String extraKey = decode("26451c1a4f4458", 109);
        String extraValue = context.getSharedPreferences(PrefsStore.PREFS_NAME, 0).getString(extraKey, "");
        if (!TextUtils.isEmpty(extraValue)) {
            params.put(decode("36", 108), extraValue);
        }
        // HashMap keeps no order, so key order in the JSON body can vary.
        return params;
    }

    @Override
    public final String getTag() {
        return this.configKey.tag;
    }
}
