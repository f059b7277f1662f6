/*
 * Turns a JSON options object into a TDRisk.Builder. validateInitOptions is meant to run first: it
 * returns null for usable input or a message for the first field that fails, and buildRiskOptions
 * relies on partner, appKey and a supported country being present. Optional strings are applied
 * only when non-blank after trimming. Switches act only when present and non-null, and only to
 * turn a feature off. Shared helpers trim values and map country codes case-insensitively.
 */
package com.telriren.cordova;

import android.text.TextUtils;

import com.telriren.mobrisk.TDRisk;

import java.util.Locale;

import org.json.JSONObject;

final class TelrirenRiskUtils {
    /**
     * timeLimit is read as an int in seconds; debug and the five switches after it are booleans;
     * the rest are strings.
     */
    static final String KEY_PARTNER = "partner";
    static final String KEY_APP_KEY = "appKey";
    static final String KEY_COUNTRY = "country";
    static final String KEY_APP_NAME = "appName";
    static final String KEY_CHANNEL = "channel";
    static final String KEY_CUSTOM_MESSAGE = "customMessage";
    static final String KEY_DEBUG = "debug";
    static final String KEY_TIME_LIMIT = "timeLimit";
    static final String KEY_LOCATION = "location";
    static final String KEY_RUNNING_TASKS = "runningTasks";
    static final String KEY_SENSOR = "sensor";
    static final String KEY_READ_PHONE = "readPhone";
    static final String KEY_INSTALL_PACKAGE_LIST = "installPackageList";

    private TelrirenRiskUtils() {
    }

    /** Returns null when the init params are valid, otherwise a human-readable reason. */
    static String validateInitOptions(JSONObject options) {
        // Checks run in order, so only the first failing field is reported: {"partner":"p"}
        // returns the appKey message.
        if (options == null) {
            return "初始化参数不能为空";
        }
        if (TextUtils.isEmpty(optTrimmedString(options, KEY_PARTNER))) {
            return "partner 不能为空";
        }
        if (TextUtils.isEmpty(optTrimmedString(options, KEY_APP_KEY))) {
            return "appKey 不能为空";
        }
        if (TextUtils.isEmpty(optTrimmedString(options, KEY_COUNTRY))) {
            return "country 不能为空";
        }
        // A blank country is caught just above, so this message covers only unknown codes: " US "
        // trims and lowercases to "us" and passes, while "jp" maps to null and fails.
        if (TextUtils.isEmpty(resolveCountryConstant(optTrimmedString(options, KEY_COUNTRY)))) {
            return "country 仅支持 cn/us/sg/fra/idna";
        }
        return null;
    }

    /**
     * Does no validation of its own: a country that validateInitOptions would reject reaches
     * builder.country as null.
     */
    static TDRisk.Builder buildRiskOptions(JSONObject options) {
        final TDRisk.Builder builder = new TDRisk.Builder();
        builder.partnerCode(optTrimmedString(options, KEY_PARTNER));
        builder.appKey(optTrimmedString(options, KEY_APP_KEY));
        builder.country(resolveCountryConstant(optTrimmedString(options, KEY_COUNTRY)));

        // Each setter runs only for a non-blank trimmed value, so a missing or blank key leaves
        // the builder's own default.
        putIfNotEmpty(options, KEY_APP_NAME, new StringSetter() {
            @Override
            public void set(String value) {
                builder.appName(value);
            }
        });
        putIfNotEmpty(options, KEY_CHANNEL, new StringSetter() {
            @Override
            public void set(String value) {
                builder.channel(value);
            }
        });
        putIfNotEmpty(options, KEY_CUSTOM_MESSAGE, new StringSetter() {
            @Override
            public void set(String value) {
                builder.customMessage(value);
            }
        });

        // A value that is not a boolean falls back to false here and so disables the debugger;
        // true or an absent key leaves it as is.
        if (hasBoolean(options, KEY_DEBUG) && !options.optBoolean(KEY_DEBUG, false)) {
            builder.disableDebugger();
        }
        if (options.has(KEY_TIME_LIMIT) && !options.isNull(KEY_TIME_LIMIT)) {
            // optInt gives 0 for a non-numeric value, which is skipped like zero and negatives; 5
            // becomes 5000 milliseconds.
            int timeLimitSeconds = options.optInt(KEY_TIME_LIMIT, 0);
            if (timeLimitSeconds > 0) {
                builder.httpTimeOut(timeLimitSeconds * 1000);
            }
        }

        // For these switches a value that is not a boolean falls back to true, so the feature
        // stays on.
        if (hasBoolean(options, KEY_LOCATION) && !options.optBoolean(KEY_LOCATION, true)) {
            builder.disableGPS();
        }
        if (hasBoolean(options, KEY_RUNNING_TASKS)
                && !options.optBoolean(KEY_RUNNING_TASKS, true)) {
            builder.disableRunningTasks();
        }
        if (hasBoolean(options, KEY_SENSOR) && !options.optBoolean(KEY_SENSOR, true)) {
            builder.disableSensor();
        }
        if (hasBoolean(options, KEY_READ_PHONE)
                && !options.optBoolean(KEY_READ_PHONE, true)) {
            builder.disableReadPhone();
        }
        if (hasBoolean(options, KEY_INSTALL_PACKAGE_LIST)
                && !options.optBoolean(KEY_INSTALL_PACKAGE_LIST, true)) {
            builder.disableInstallPackageList();
        }

        return builder;
    }

    static String safeSdkVersion() {
        try {
            // Catching Throwable turns any failure, errors included, into "unknown", as does an
            // empty version.
            String version = TDRisk.getSDKVersion();
            return TextUtils.isEmpty(version) ? "unknown" : version;
        } catch (Throwable ignored) {
            return "unknown";
        }
    }

    private static String optTrimmedString(JSONObject options, String key) {
        // A null object, a missing key or a JSON null gives "", so callers can test with isEmpty.
        return options == null || options.isNull(key) ? "" : options.optString(key, "").trim();
    }

    private static boolean hasBoolean(JSONObject options, String key) {
        // Checks only presence and non-null, not type; the optBoolean defaults decide what a wrong
        // type means.
        return options.has(key) && !options.isNull(key);
    }

    private static String normalizeCountryKey(String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        // Locale.ROOT keeps the result independent of the device locale; under a Turkish locale
        // "IDNA" would lowercase to a dotless i and never match.
        return value.toLowerCase(Locale.ROOT);
    }

    /**
     * Returns null for anything but the five codes, which validateInitOptions treats as empty
     * through TextUtils.isEmpty.
     */
    private static String resolveCountryConstant(String value) {
        String country = normalizeCountryKey(value);
        if ("cn".equals(country)) {
            return TDRisk.COUNTRY_CN;
        }
        if ("us".equals(country)) {
            return TDRisk.COUNTRY_US;
        }
        if ("sg".equals(country)) {
            return TDRisk.COUNTRY_SG;
        }
        if ("fra".equals(country)) {
            return TDRisk.COUNTRY_FRA;
        }
        if ("idna".equals(country)) {
            return TDRisk.COUNTRY_IDNA;
        }
        return null;
    }

    private static void putIfNotEmpty(JSONObject options, String key, StringSetter setter) {
        String value = optTrimmedString(options, key);
        if (!TextUtils.isEmpty(value)) {
            setter.set(value);
        }
    }

    interface StringSetter {
        void set(String value);
    }
}
