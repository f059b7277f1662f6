/*
 * Binds to a remote identity service and asks it for an identifier on behalf of this app.
 * createIntent names the explicit component and action to bind. When the binder arrives,
 * onServiceConnected wraps it, stores it in the static remoteIdentity and registers this client
 * with the callback. queryId then sends the app's package name, a hex digest of its first signing
 * certificate and a fixed argument. The package name and digest are kept in statics once set, so
 * every instance shares them.
 */
package com.telriren;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.IBinder;
import android.os.IInterface;
import android.text.TextUtils;

import java.security.MessageDigest;

public final class IdentityServiceClient extends BaseServiceConnector {
    /**
     * Set by onServiceConnected, including to null for a null binder; queryId returns null while
     * it is null.
     */
    public static IRemoteIdentity remoteIdentity;
    public static String signatureHash;
    public static String packageName = "";

    public IdentityServiceClient(Context context, ServiceCallback callBack) {
        super(context, callBack);
    }

    /**
     * Uses the same hex-pair parsing and chained XOR as IdProbe.decode, but the key is seed^65 and
     * the first byte is XORed with 95, so one class's strings do not decode with the other's
     * routine.
     */
    public static String decode(String cipherText, int seed) {
        try {
            int length = cipherText.length() / 2;
            char[] chars = cipherText.toCharArray();
            String key = "0123456789abcdef";
            byte[] out = new byte[length];

            for(int i = 0; i < length; ++i) {
                int offset = i * 2;
                int nu1 = key.indexOf(chars[offset]);
                int nu2 = key.indexOf(chars[offset + 1]);
                int val = nu1 << 4 | nu2;
                out[i] = (byte)val;
            }

            int ii = seed ^ 65;
            byte scale = (byte)ii;
            byte sel = (byte)(out[0] ^ 95);
            out[0] = sel;

            for(int i = 1; i < length; ++i) {
                byte data = out[i];
                byte cpy = (byte)(sel ^ data ^ scale);
                out[i] = cpy;
                sel = cpy;
            }

            return new String(out, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public final Intent createIntent() {
        Intent intent = new Intent();
        ComponentName cn = new ComponentName(decode("3c030d4c42030c0c121213524c011f", 78), decode("3c585617154b484d520909534459591e3379555f4e495b4b7e6243504b5e52", 21));
        intent.setComponent(cn);
        intent.setAction( decode("3e0f1a100b0c4d40010f4e4c1211140b50500a1d0000476a0016011b1a0912070b", 76));
        return intent;
    }

    @Override
    public final String queryId() {
        Context context = appContext;
        String queryArgument = decode("10393f2e", 98);
        if (remoteIdentity == null) {
            return null;
        } else {
            try {
                // Computed once; because the field is static, it stays set for all later calls and
                // instances.
                if (TextUtils.isEmpty(packageName)) {
                    packageName = context.getPackageName();
                }

                // The digest is tried again on each call until it succeeds, because the field is
                // set only when the package info has at least one signature.
                if (TextUtils.isEmpty(signatureHash)) {
                    String[] names = IdProbe.packageNames;
                    // names[1] always appears in names, so resolveByName passes its membership
                    // check and the result depends on native code and PackageLookup.
                    PackageInfo info = (PackageInfo) IdProbe.resolveByName(names, names[1], new PackageLookup(context));
                    Signature[] signatures = info != null ? info.signatures : null;
                    if (signatures != null && signatures.length > 0) {
                        String algorithm = decode("0c6e7c05", 52);
                        byte[] sigBytes = signatures[0].toByteArray();
                        MessageDigest digest = MessageDigest.getInstance(algorithm);
                        byte[] hash = digest.digest(sigBytes);
                        StringBuilder sb = new StringBuilder();

                        for (byte b : hash) {
                            // OR with 256 forces a three-digit hex string, so substring keeps two
                            // digits including a leading zero. Byte 0x0a gives 0x10a, then "10a",
                            // then "0a"; byte -1 masks to 0xff, giving "1ff" and then "ff".
                            String hex = Integer.toHexString(b & 255 | 256).substring(1, 3);
                            sb.append(hex);
                        }
                        signatureHash = sb.toString();
                    }
                }

                String id = ((RemoteIdentityProxy) remoteIdentity).queryIdentity(packageName, signatureHash, queryArgument);
                // An empty answer is reported as null, so callers test only one case.
                return TextUtils.isEmpty(id) ? null : id;
            } catch (Throwable throwable) {
                decode("10635c437a716b7a595c4059504b0e1b5e4d61716e63546e6a4b5843565a193961475a4958415a5d121903", 29);
                throwable.toString();
                // Any failure, such as a remote error or an unavailable digest algorithm, ends in
                // null.
                return null;
            }
        }
    }

    @Override
    public final String getServiceName() {
        return decode("10100f106d71081f0202", 78);
    }

    @Override
    public final boolean isAvailable() {
        // Runs queryId in full on each call rather than reading a stored result.
        return !TextUtils.isEmpty(queryId());
    }

    @Override
    public final void onServiceConnected(IBinder binder) {
        int code = ServiceCodes.code;
        IRemoteIdentity remote;
        if (binder == null) {
            remote = null;
        } else {
            // decodes the interface descriptor inline with its own key
            String descriptor;
            try {
                // Decodes with the same scheme as decode, with the constants written inline: 44
                // hex digits give 22 bytes, the first byte is XORed with 0x3c and later bytes are
                // chained with key 71.
                char[] chars = "5f4b450406585b5e411a1a40574a4a0d205d60576a4a".toCharArray();
                byte[] out = new byte[22];
                for (int i = 0; i < 22; i++) {
                    int offset = i * 2;
                    int high = "0123456789abcdef".indexOf(chars[offset]) << 4;
                    out[i] = (byte) ("0123456789abcdef".indexOf(chars[offset + 1]) | high);
                }
                byte scale = (byte) 71;
                byte sel = (byte) (out[0] ^ 0x3c);
                out[0] = sel;
                for (int i = 1; i < 22; i++) {
                    sel = (byte) (sel ^ out[i] ^ scale);
                    out[i] = sel;
                }
                descriptor = new String(out, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
                descriptor = "";
            }
            // queryLocalInterface returns the object itself when the service lives in this
            // process; otherwise the binder is wrapped in a proxy.
            IInterface iface = binder.queryLocalInterface(descriptor);
            remote = iface != null && iface instanceof IRemoteIdentity ? (IRemoteIdentity) iface
                    : new RemoteIdentityProxy(binder);
        }
        // A null binder still clears the stored interface and registers this client.
        remoteIdentity = remote;
        callback.register(this);
    }

    @Override
    public final String getName() {
        return TextCodec.decode(decode("2d035f5209021b1654460d091f04181f5e5f011e0103031c", 95));
    }
}
