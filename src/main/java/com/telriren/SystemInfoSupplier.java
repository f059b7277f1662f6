package com.telriren;

import android.text.TextUtils;

import com.telriren.android.shell.common.HelperJNI;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Supplier that collects some information of the system.
 */
public final class SystemInfoSupplier implements AppFlagsSupplier {


    @Override
    public final Object get() {
        String first = DeviceInfoCollector.decode("024a160a414656525049444c44411d14555c56", 115);
        String second = DeviceInfoCollector.decode("021e42460d141f080a415c170b1b", 39);
        String[] queries = new String[]{first, second};
        JSONObject jSONObject = new JSONObject();
        // Each result is keyed by its query's index. A query that gives nothing leaves a gap, so
        // the object may hold only key "1".
        for (int i = 0; i < queries.length; i++) {
            Object result = HelperJNI.KK₭₭₭kkk₭kK(52, new Object[]{queries[i]});
            if (result != null) {
                String value = (String) result;
                if (!TextUtils.isEmpty(value)) {
                    try {
                        jSONObject.put(String.valueOf(i), value);
                    } catch (JSONException e) {
                    }
                }
            }
        }
        // When no query gave a value, the result is an empty string rather than "{}".
        if (jSONObject.length() == 0) {
            return "";
        }
        return jSONObject.toString();
    }

}
