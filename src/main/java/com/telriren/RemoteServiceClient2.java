package com.telriren;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

/**
 * Connector that connects to the remote service.
 */
public final class RemoteServiceClient2 extends BaseServiceConnector {

    public RemoteServiceInterface remoteService;

    public RemoteServiceClient2(Context context, ServiceCallback callback) {
        super(context, callback);
    }

    /**
     * Decodes a hex string masked with a running XOR.
     */
    public static String decode(String hex, int key) {
        try {
            int count = hex.length() / 2;
            char[] chars = hex.toCharArray();
            byte[] bytes = new byte[count];
            for (int i = 0; i < count; i++) {
                int index = i * 2;
                int high = "0123456789abcdef".indexOf(chars[index]) << 4;
                bytes[i] = (byte) ("0123456789abcdef".indexOf(chars[index + 1]) | high);
            }
            // Key 124 (0x7c) gives the mask 0x7c ^ 0x0f = 0x73. The first byte always uses 0x73
            // regardless of key.
            byte mask = (byte) (key ^ 0xf);
            byte last = (byte) (bytes[0] ^ 0x73);
            bytes[0] = last;
            for (int i = 1; i < count; i++) {
                last = (byte) (last ^ bytes[i] ^ mask);
                bytes[i] = last;
            }
            return new String(bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public final Intent createIntent() {
        Intent intent = new Intent(decode("107f71303f646833306d613c3c71646e7572333f7874796368322e6564776c7975", 124));
        intent.setClassName(decode("10747a3b3b717575323b666a", 119), decode("10535d1c1c565252151c414d100249485b405559143c614d77726869485b405559", 80));
        intent.putExtra(decode("107f71303f646833306d613c2d6260607f302d687f7a7c7f7b", 124), this.context.getPackageName());
        return intent;
    }

    @Override
    public final String queryString() {
        // The field is read once into a local, so the null check and the use below see the same
        // object.
        RemoteServiceInterface remoteServiceInterface = this.remoteService;
        if (remoteServiceInterface != null) {
            try {
                // If onServiceConnected stored a local implementation rather than a proxy, this
                // cast throws, and the method returns null.
                RemoteServiceProxy2 remoteServiceProxy2 = (RemoteServiceProxy2) remoteServiceInterface;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(RemoteServiceProxy2.decode("3458561718434f1416515f18376a467c7979734e454340535652", 26));
                    // Flags 0 make this a blocking call. readException rethrows any exception the
                    // service wrote into the reply.
                    remoteServiceProxy2.remote.transact(3, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    // Both parcels are recycled in finally, so they return to the pool even when
                    // transact throws.
                    reply.recycle();
                    data.recycle();
                }
            } catch (Throwable ignored) {
            }
        }
        return null;
    }

    @Override
    public final String getTag() {
        return decode("3e414d", 80);
    }

    @Override
    public final boolean isAvailable() {
        RemoteServiceInterface remoteServiceInterface = this.remoteService;
        if (remoteServiceInterface != null) {
            try {
                RemoteServiceProxy2 remoteServiceProxy2 = (RemoteServiceProxy2) remoteServiceInterface;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(RemoteServiceProxy2.decode("34707e3f306b673c3e7977301f426e5451515b666d6b687b7e7a", 50));
                    remoteServiceProxy2.remote.transact(1, data, reply, 0);
                    reply.readException();
                    // Any nonzero int counts as available.
                    if (reply.readInt() != 0) {
                        return true;
                    }
                    return false;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            } catch (Throwable ignored) {
            }
        }
        // No connection yet, or any failure, reports unavailable.
        return false;
    }

    @Override
    public final void onServiceConnected(IBinder binder) {
        // The value read here is not used.
        int serviceId = ServiceConstants.SERVICE_ID;
        RemoteServiceInterface remoteServiceInterface;
        // A null binder clears remoteService, so later queries return null or false.
        if (binder == null) {
            remoteServiceInterface = null;
        } else {
            String descriptor;
            try {
                // This repeats decode inline: 52 hex characters give 26 bytes, with a fixed mask
                // of 57 and a first-byte XOR of 0x70.
                char[] chars = "13353b7a752e22797b3c32755a072b1114141e23282e2d3e3b3f".toCharArray();
                byte[] bytes = new byte[26];
                for (int i = 0; i < 26; i++) {
                    int index = i * 2;
                    int high = "0123456789abcdef".indexOf(chars[index]) << 4;
                    bytes[i] = (byte) ("0123456789abcdef".indexOf(chars[index + 1]) | high);
                }
                byte mask = (byte) 57;
                byte last = (byte) (bytes[0] ^ 0x70);
                bytes[0] = last;
                for (int i = 1; i < 26; i++) {
                    last = (byte) (last ^ bytes[i] ^ mask);
                    bytes[i] = last;
                }
                descriptor = new String(bytes, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
                descriptor = "";
            }
            // A local object is returned only when the binder lives in this process. Otherwise
            // calls go through the proxy.
            IInterface queryLocalInterface = binder.queryLocalInterface(descriptor);
            if (queryLocalInterface == null || !(queryLocalInterface instanceof RemoteServiceInterface)) {
                remoteServiceInterface = new RemoteServiceProxy2(binder);
            } else {
                remoteServiceInterface = (RemoteServiceInterface) queryLocalInterface;
            }
        }
        this.remoteService = remoteServiceInterface;
        // The callback fires before the start attempt below, so a failure to start the service
        // does not affect it.
        this.callback.onConnected(this);
        try {
            Intent intent = new Intent(decode("10232d6c6338346f6c313d60602d3832292e6f72283a3c29757239382b302529", 32));
            intent.setClassName(decode("103f3170703a3e3e79702d21", 60), decode("105b5514145e5a5a1d144945180a414053485d511c3469457d7068614053485d51", 88));
            intent.putExtra(decode("102b25646b303c6764393568793634342b64793c2b2e282b2f", 40), this.context.getPackageName());
            // From API 26 apps in the background may not call startService, so
            // startForegroundService is used there.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                this.context.startService(intent);
            } else {
                this.context.startForegroundService(intent);
            }
        } catch (Throwable ignored) {
        }
    }

}
