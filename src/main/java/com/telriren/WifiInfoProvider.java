/*
 * Supplies the current Wi-Fi connection info through the ArraySupplier get method. It reads that
 * info only after FeatureChecker approves both decoded feature strings for the context; otherwise
 * get returns null.
 */
package com.telriren;

import android.content.Context;
import android.net.wifi.WifiManager;

public final class WifiInfoProvider implements ArraySupplier {

    public final Context context;
    public final WifiManager wifiManager;

    public WifiInfoProvider(Context context, WifiManager wifiManager) {
        this.context = context;
        this.wifiManager = wifiManager;
    }

    @Override
    public final Object get() {
        String[] features = new String[]{
                decode("7870756962797235216a68607b657f65797e3f107d7f79697f73776170706973786a6a6e", 34),
                decode("781e1b070c171c5b4f04060e150b110b1710517e13111707111d081e161a0b02121d13040c1710", 76)};
        int level = FeatureChecker.level;
        // Both checks must pass before the connection info is read
        for (int i = 0; i < 2; i++) {
            if (!FeatureChecker.isAvailable(context, features[i])) {
                return null;
            }
        }
        // Returns the WifiInfo typed as Object, so callers must cast it.
        return wifiManager.getConnectionInfo();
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
            // Uses 0x5d for the mask and 0x19 for the first byte.
            byte mask = (byte) (key ^ 0x5d);
            byte prev = (byte) (bArr[0] ^ 0x19);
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
