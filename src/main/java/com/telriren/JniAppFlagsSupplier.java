/*
 * Builds a JSON string from values returned by a native helper, for use as an AppFlagsSupplier.
 */
package com.telriren;

import android.text.TextUtils;

import com.telriren.android.shell.common.HelperJNI;

import org.json.JSONObject;

public final class JniAppFlagsSupplier implements AppFlagsSupplier {
    public static JniAppFlagsSupplier create() {
        return new JniAppFlagsSupplier();
    }

    @Override
    public final Object get() {
        String[] names = Constants.NAMES;
        try {
            JSONObject flags = new JSONObject();
            String[] queries = new String[]{Constants.decode("03653831717468637873", 90), Constants.decode("03207d7c3f3337", 31), Constants.decode("033d607f382929222a24", 2)};
            String[] fields = new String[]{Constants.decode("11", 109), Constants.decode("12", 5), Constants.decode("13", 10)};
            // Each query goes to the native call with selector 52, and a non-empty result is
            // stored under the field name at the same index; null or empty results add nothing.
            for (int i = 0; i < 3; i++) {
                Object result = HelperJNI.KK₭₭₭kkk₭kK(52, new Object[]{queries[i]});
                if (result != null) {
                    String str = (String) result;
                    if (!TextUtils.isEmpty(str)) {
                        flags.put(fields[i], str);
                    }
                }
            }
            return flags.toString();
        } catch (Exception e) {
            // On any exception the exception message is returned in place of JSON, so callers can
            // get a non-JSON string or null.
            return e.getMessage();
        }
    }
}
