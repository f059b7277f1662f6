package com.telriren;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

/**
 * Binds to a remote service and reads an identifier string and an enabled flag over raw Binder
 * transactions. Both queries cast the held service to RemoteServiceProxy4, so any other
 * IRemoteService makes them return their defaults.
 */
public final class RemoteServiceClient extends BaseServiceConnector {

    public IRemoteService service;

    public RemoteServiceClient(Context context, ServiceCallback serviceCallback) {
        super(context, serviceCallback);
    }

    @Override
    public final Intent createIntent() {
        String theString = "3554514d465d5611064d4c5f44515d1014594c465d5a1b184549";
        // key2 is 100, so decode masks with 100 ^ 63 = 91.
        int key2 = (50 << 1);
        theString = decode(theString, key2);
        Intent intentService = new Intent(theString);
        String theString2 = "37757b3a3676736f647f743334686e7d6c6264";
        key2 = (35 << 1);
        theString2 = decode(theString2, key2);
        intentService.setPackage(theString2);
        return intentService;
    }

    @Override
    public final String getTag() {
        int key = (32 << 1);
        return decode("124b687f7777", key);
    }

    @Override
    public final String queryIdentifier() {
        String apiToken = null;
        if (this.service != null) {
            try {
                // A service that is not RemoteServiceProxy4 throws ClassCastException here; the
                // catch below turns it into null.
                RemoteServiceProxy4 service4 = (RemoteServiceProxy4) this.service;
                Parcel page = Parcel.obtain();
                Parcel index = Parcel.obtain();
                try {
                    int key2 = (20 << 1);
                    String theString = "60141a5b5717120e051e155255090f1c0d0305447f350f383e1d18041d140f";
                    String remoteServiceName = RemoteServiceProxy4.decode(theString, key2);
                    // The token must match the descriptor the remote side checks, or the call
                    // fails and null is returned.
                    page.writeInterfaceToken(remoteServiceName);
                    service4.remote.transact(3, page, index, 0);
                    // readException rethrows an exception reported by the remote side, which the
                    // outer catch swallows.
                    index.readException();
                    apiToken = index.readString();
                } finally {
                    // Both parcels are recycled on every path, including when transact throws.
                    index.recycle();
                    page.recycle();
                }
            } catch (Throwable e) {
            }
        }
        return apiToken;
    }

    @Override
    public final boolean checkEnabled() {
        boolean deviceName = false;
        if (this.service != null) {
            try {
                RemoteServiceProxy4 service4 = (RemoteServiceProxy4) this.service;
                Parcel page = Parcel.obtain();
                Parcel index = Parcel.obtain();
                try {
                    int key2 = 103;
                    String theString = "605b551418585d414a515a1d1a464053424c4a0b307a40777152574b525b40";
                    String remoteServiceName = RemoteServiceProxy4.decode(theString, key2);
                    page.writeInterfaceToken(remoteServiceName);
                    service4.remote.transact(1, page, index, 0);
                    index.readException();
                    // Any nonzero int counts as enabled.
                    deviceName = index.readInt() != 0;
                } finally {
                    index.recycle();
                    page.recycle();
                }
            } catch (Throwable e) {
            }
        }
        return deviceName;
    }

    @Override
    public final void onServiceConnected(IBinder iBinder) {
        IRemoteService iRemoteService = null;
        if (iBinder != null) {
            // Decodes the binder interface descriptor
            String descriptor;
            try {
                // The hex string must hold at least 62 characters; a shorter one throws and leaves
                // the descriptor empty. Unlike decode, the first byte is kept as is and the chain
                // mask is fixed at 58.
                char[] charsInput = "633638797535302c273c3770772b2d3e2f2127665d172d1a1c3f3a263f362d".toCharArray();
                byte[] bytes = new byte[31];
                int pos = 0;
                while (pos < 31) {
                    int i = pos * 2;
                    int ch = ("0123456789abcdef".indexOf(charsInput[i]) << 4) | "0123456789abcdef".indexOf(charsInput[i + 1]);
                    bytes[pos] = (byte) ch;
                    pos++;
                }
                byte b1 = (byte) 58;
                byte b2 = bytes[0];
                int idx = 1;
                while (idx < 31) {
                    b2 = (byte) (b2 ^ bytes[idx] ^ b1);
                    bytes[idx] = b2;
                    idx++;
                }
                descriptor = new String(bytes, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
                descriptor = "";
            }
            // queryLocalInterface returns an object only when the binder lives in this process
            // under this descriptor; otherwise the binder is wrapped in a proxy.
            IInterface iInterface = iBinder.queryLocalInterface(descriptor);
            if (iInterface == null || !(iInterface instanceof IRemoteService)) {
                iRemoteService = new RemoteServiceProxy4(iBinder);
            } else {
                iRemoteService = (IRemoteService) iInterface;
            }
        }
        // Set before register so the callback sees the new service; a null binder clears it.
        this.service = iRemoteService;
        callback.register(this);
    }

    /**
     * Turns a lowercase hex string into bytes and unmasks them as a chain: byte 0 is XORed with
     * 84, each later byte with the previous decoded byte and p1 ^ 63. A wrong byte corrupts every
     * byte after it. An odd length drops the last character, and characters outside 0-9a-f give -1
     * from indexOf, producing garbage bytes without an exception. Empty input throws on bytes[0]
     * and yields "".
     */
    public static String decode(String hexInput, int p1) {
        String decoded = "";
        try {
            byte[] bytes = new byte[hexInput.length() / 2];
            char[] charsInput = hexInput.toCharArray();
            int pos = 0;
            while (pos < bytes.length) {
                int i = pos * 2;
                int ch = ("0123456789abcdef".indexOf(charsInput[i]) << 4) | "0123456789abcdef".indexOf(charsInput[i + 1]);
                bytes[pos] = (byte)ch;
                pos++;
            }
            byte b1 = (byte)(p1 ^ 63);
            byte b2 = (byte)(bytes[0] ^ 84);
            bytes[0] = b2;
            int idx = 1;
            while (idx < bytes.length) {
                byte b2a = (byte)(b2 ^ bytes[idx] ^ b1);
                bytes[idx] = b2a;
                b2 = b2a;
                idx++;
            }
            decoded = new String(bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decoded;
    }
}
