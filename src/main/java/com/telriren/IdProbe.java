/*
 * Collects named values from the platform settings tables and hands them to native code, then
 * answers later lookups from native code alone. Every name table is a hex string that decode turns
 * into text at class load. While ready is false, lookupSetting scans the Secure, System and Global
 * tables, passes each found name and value to HelperJNI dispatch 48, and sets ready. After that it
 * answers keys only through dispatch 49, until reset clears the caches and ready so the next
 * lookup scans again. resolveByName forwards a supplier object to native code when the requested
 * name is in a candidate list.
 */
package com.telriren;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import com.telriren.android.shell.common.HelperJNI;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public abstract class IdProbe {
    /**
     * Shared flag: lookupSetting reads and writes it under the class lock, and reset writes it
     * without that lock. True means the settings scan has run and lookups go straight to native
     * code.
     */
    public static boolean ready = false;


    public static final String[] primaryNames = new String[]{decode("7f7c6f49527f7e75786963787f59597677", 122), decode("7f475462455f48", 65), decode("7f74674067766c7b", 114)};
    public static final String[] secondaryNames = new String[]{decode("7f7f6c59457a7c765b51676667", 121)};
    public static final String[] fallbackNames = new String[]{decode("7f495a7e695c56545860605a48535652696c4342", 79)};
    public static final String[] packageNames = new String[]{decode("7f7d6e5b4e7d7775797d53587776", 123), decode("7f3221140132383a36321c1738390c0a3e393f2531372726", 52)};
    public static final String[] keyNames = new String[]{decode("7b64726b707f7e", 115), decode("5a2e1910111b001b1c29250511041117", 4)};
    public static final String[] settingNames = new String[]{decode("75030d093532020d03141c0700", 5), decode("797a79424574707c71767e", 123), decode("6b0c0d0b1c172d210c0712130006170a1c", 24), decode("7914110d061d16202d16", 31), decode("7c727074676a6b5845746d767258417b626f7478", 119)};

    /**
     * Parses pairs of hex digits into bytes, with the first digit as the high nibble, then undoes
     * a chained XOR and reads the result as UTF-8. The first byte is XORed with 24, and each later
     * byte with the previous decoded byte and seed^4. For input 1a02 and seed 4 the key is 0, so
     * byte one becomes 0x1a^0x18=0x02 and byte two becomes 0x02^0x02^0=0x00. A trailing odd
     * character is ignored, and an empty input throws on index 0, which the catch turns into an
     * empty string.
     */
    public static String decode(String cipherText, int seed) {
        try {
            int length = cipherText.length() / 2;
            char[] chars = cipherText.toCharArray();
            String charset = "0123456789abcdef";
            byte[] num = new byte[length];

            for(int i = 0; i < length; ++i) {
                int offset = i * 2;
                int nu1 = charset.indexOf(chars[offset]);
                int nu2 = charset.indexOf(chars[offset + 1]);
                int result = nu1 << 4 | nu2;
                num[i] = (byte)result;
            }

            int ii = seed ^ 4;
            byte scale = (byte)ii;
            byte sel = (byte)(num[0] ^ 24);
            num[0] = sel;

            for(int i = 1; i < length; ++i) {
                byte data = num[i];
                byte val = (byte)(sel ^ data ^ scale);
                num[i] = val;
                sel = val;
            }

            return new String(num, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Synchronized on the class so only one caller runs the scan at a time; the first call fills
     * native code and later calls only ask it. An empty or null key gives null in either branch,
     * but the scan still runs while ready is false, so a call with an empty key only primes the
     * native side.
     */
    public synchronized static String lookupSetting(Context context, String key, boolean flag) {
        String value;
        if (ready) {
            value = null;
            if (!TextUtils.isEmpty(key)) {
                value = (String) HelperJNI.dispatch(49, new Object[]{key});
            }

            return value;
        } else {
            // HashSet iteration order is not defined, so the order in which the three tables are
            // queried can vary between runs.
            Set<Uri> uriSet = new HashSet<>();
            uriSet.add(Settings.Secure.CONTENT_URI);
            uriSet.add(Settings.System.CONTENT_URI);
            uriSet.add(Settings.Global.CONTENT_URI);
            Iterator iter = uriSet.iterator();
            // Holds names already found with a non-empty value, so a name found in one table is
            // not queried again in later tables and the first table to yield it wins.
            Set<String> seen = new HashSet<>();

            while(iter.hasNext()) {
                Uri uri = (Uri) iter.next();
                ContentResolver resolver = context.getContentResolver();
                String[] arr = settingNames;
                int sz = arr.length;
                for(int i = 0; i < sz; ++i) {
                    value = arr[i];
                    // When flag is false, one particular name from settingNames is left out of the
                    // scan.
                    if (flag || !decode("79303529223932040932", 59).equals(value)) {
                        if (!seen.contains(value)) {
                            Cursor cursor = null;

                            try {
                                // Selects rows whose name column matches the setting, passing the
                                // setting as a selection argument rather than putting it into the
                                // selection text.
                                cursor = resolver.query(uri, new String[]{decode("762d2e2a", 38), decode("6e1f051118", 12)}, decode("762427236e363634", 47), new String[]{value}, (String)null);
                                if (cursor != null) {
                                    while(cursor.moveToNext()) {
                                        String columnValue = cursor.getString(cursor.getColumnIndex(decode("6e253f2b22", 54)));
                                        if (!TextUtils.isEmpty(columnValue)) {
                                            seen.add(value);
                                            if (!TextUtils.isEmpty(value) && columnValue != null) {
                                                // Each row with a non-empty value is forwarded, so
                                                // duplicate rows in one result are sent more than
                                                // once.
                                                Boolean b = (Boolean) HelperJNI.dispatch(48, new Object[]{value, columnValue});
                                            }
                                        }
                                    }
                                }
                            } catch (Throwable ignored) {
                            } finally {
                                // Runs whether or not the query threw; close errors are swallowed
                                // so one failing table does not stop the scan.
                                try {
                                    if (cursor != null) {
                                        cursor.close();
                                    }
                                } catch (Throwable ignored) {
                                }

                            }
                        }
                    }
                }
                // Set after each table pass, so after the loop the flag is true even if every
                // query failed or found nothing.
                ready = true;
            }
            value = null;
            if (!TextUtils.isEmpty(key)) {
                value = (String) HelperJNI.dispatch(49, new Object[]{key});
            }

            return value;
        }
    }

    /**
     * Returns null when target is empty, not in candidates, or the supplier's class declares no
     * methods. Otherwise native code receives the target, the supplier, its class and the name of
     * the first entry from getDeclaredMethods, whose order Java leaves unspecified.
     */
    public static Object resolveByName(String[] candidates, String target, ArraySupplier supplier) {
        if (!TextUtils.isEmpty(target)) {
            for (String name : candidates) {
                if (name.equals(target)) {
                    Class cls = supplier.getClass();
                    Method[] methods = cls.getDeclaredMethods();
                    if (methods.length > 0) {
                        return (Object) HelperJNI.dispatch(43, new Object[]{target, supplier, cls, methods[0].getName()});
                    }
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Clears the two helper caches and native state, and drops ready so the next lookupSetting
     * call scans the settings tables again. It then invokes every non-null registered module with
     * the same decoded argument.
     */
    public static void reset() {
        DeviceInfoHelper.cache.clear();
        MapsFileUtils.cache.clear();
        HelperJNI.dispatch(44, null);
        ready = false;

        for(Map.Entry entry : (Set<Map.Entry>) ModuleRegistry.registry.map.entrySet()) {
            ModuleRef module = (ModuleRef) entry.getValue();
            if (module != null) {
                module.invoke(ModuleRef.decode("5b085657", 11));
            }
        }

    }

    static {
        Set<String> registry = new HashSet<>();
        String[] extraNames = new String[]{decode("7f70635455697275757b4147606a6a", 118)};
        registry.addAll(Arrays.asList(primaryNames));
        registry.addAll(Arrays.asList(secondaryNames));
        registry.addAll(Arrays.asList(extraNames));
        registry.addAll(Arrays.asList(fallbackNames));
        registry.addAll(Arrays.asList(packageNames));
        registry.addAll(Arrays.asList(keyNames));
        registry.addAll(Arrays.asList(settingNames));
    }
}
