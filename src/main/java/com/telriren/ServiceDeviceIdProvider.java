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

public final class ServiceDeviceIdProvider extends BaseServiceConnector {

    /**
     * These statics are shared by all instances. onServiceConnected sets callService, and the
     * package name and signature stay cached after the first successful lookup.
     */
    public static CallService callService;
    public static String appSignature;
    public static String packageName = "";

    public ServiceDeviceIdProvider(Context context, ServiceCallback callback) {
        super(context, callback); // 调用父类的construct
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
            // Same chained XOR scheme with this class's constants. For key 90 the mask is 0x5a ^
            // 0x71 = 0x2b.
            byte mask = (byte) (key ^ 0x71);
            byte current = (byte) (bytes[0] ^ 6);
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
    public Intent createIntent() {
        Intent serviceIntent = new Intent();
        // Both the explicit component and the action are set, so the bind only reaches that one
        // service.
        serviceIntent.setComponent(new ComponentName(decode("652729686d2637263e3a756a343e202c26", 90), decode("652a2465602b3a2b3337786739332d212b6c410b272d3c3b29390c103122392c20", 87)));
        serviceIntent.setAction(decode("6765707a6166272a6b6524216a7b6a7276392678726c606a2d0678726c76716a7c6b717063786d61", 22));
        return serviceIntent;
    }

    @Override
    public String getServiceAction() {
        return StringTransformer.transform(decode("74025e5308031a1755470c081e05191e5f5e001f0002021d", 110));
    }

    @Override
    public String getSourceName() {
        return decode("49243b24", 74);
    }

    @Override
    public boolean isAvailable() {
        // Every availability check performs a full remote query.
        return !TextUtils.isEmpty(getDeviceId());
    }

    @Override
    public String getDeviceId() {
        Context ctx = context;
        String queryKey = decode("496e6879", 5);
        // Stays null until onServiceConnected has received a non-null binder.
        if (callService == null) {
            return null;
        }

        try {
            if (TextUtils.isEmpty(packageName)) {
                packageName = ctx.getPackageName();
            }
            // If package info or signatures are missing, appSignature stays empty and the lookup
            // is retried on the next call. The query still runs with that empty or null value.
            if (TextUtils.isEmpty(appSignature)) {
                String[] operations = EncryptTool.operations;
                PackageInfo packageInfo = (PackageInfo) EncryptTool.runOp(operations, operations[1], new PackageInfoCallable(ctx));
                Signature[] sigs;
                if (packageInfo != null) {
                    sigs = packageInfo.signatures;
                } else {
                    sigs = null;
                }
                if (sigs != null && sigs.length > 0) {
                    String hashAlgorithm = decode("55180a73", 114);
                    final byte[] digest = MessageDigest.getInstance(hashAlgorithm).digest(sigs[0].toByteArray());
                    final StringBuilder hexString = new StringBuilder();
                    for (final byte aDigest : digest) {
                        // Adding 0x100 forces three hex digits, and substring(1, 3) keeps two with
                        // a leading zero. Byte 0x0a gives "10a" and then "0a". Byte -1 masks to
                        // 0xff, giving "1ff" and then "ff".
                        hexString.append(Integer.toHexString(0x0100 + (aDigest & 0x00FF)).substring(1, 3));
                    }
                    appSignature = hexString.toString();
                }
            }

            // The cast throws if callService is a local CallService that is not a RemoteCallProxy.
            // That case is caught below and yields null.
            String deviceId = ((RemoteCallProxy) callService).queryDeviceId(packageName, appSignature, queryKey);
            // An empty reply becomes null, so callers only test for null.
            return TextUtils.isEmpty(deviceId) ? null : deviceId;
        } catch (Throwable t) {
            decode("491b243b02091302212438212833766326351909161b2c161233203b2e226141193f2231203922256a617b", 85);
            t.toString();
        }

        return null;
    }

    // 将 IBinder 转化为 CallService 实例的实现类
    @Override
    public void onServiceConnected(IBinder service) {
        int state = ConnectionState.status;
        CallService callService;
        if (service == null) {
            callService = null;
        } else {
            String descriptor;
            try {
                // Inline form of decode with a fixed mask: 50 hex characters give 25 bytes.
                char[] chars = "167e7031347f6e7f67632c336d6779757f3815744d6779557f".toCharArray();
                byte[] bytes = new byte[25];
                for (int i = 0; i < 25; i++) {
                    int pos = i * 2;
                    int high = "0123456789abcdef".indexOf(chars[pos]) << 4;
                    bytes[i] = (byte) ("0123456789abcdef".indexOf(chars[pos + 1]) | high);
                }
                byte mask = (byte) 114;
                byte current = (byte) (bytes[0] ^ 0x75);
                bytes[0] = current;
                for (int i = 1; i < 25; i++) {
                    current = (byte) (current ^ bytes[i] ^ mask);
                    bytes[i] = current;
                }
                descriptor = new String(bytes, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
                descriptor = "";
            }
            // A binder in the same process returns its local interface directly. Otherwise the
            // binder is wrapped in RemoteCallProxy.
            final IInterface queryLocalInterface = service.queryLocalInterface(descriptor);
            if (queryLocalInterface != null && queryLocalInterface instanceof CallService) {
                callService = (CallService) queryLocalInterface;
            } else {
                callService = new RemoteCallProxy(service);
            }
        }

        // Assigned before collect so getDeviceId sees the new connection. A null binder clears any
        // previous one.
        ServiceDeviceIdProvider.callService = callService;
        deviceIdHelper.collect(this);
    }
}
