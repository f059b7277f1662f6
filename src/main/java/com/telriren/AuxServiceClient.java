package com.telriren;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

/**
 * Binds to an auxiliary service by explicit component and reads an identifier and an enabled flag
 * over raw Binder transactions.
 */
public final class AuxServiceClient extends BaseServiceConnector {

    /**
     * Static, so every instance shares one connection and the latest onServiceConnected
     * overwrites it for all.
     */
    public static IAuxService service;

    public AuxServiceClient(Context context, ServiceCallback serviceCallback) {
        super(context, serviceCallback);
    }

    @Override
    public final Intent createIntent() {
        Intent componentName;
        try {
            componentName = new Intent();
            String key = "407e7031267d6e353873616d78747e7f656465766d7874";
            int p1 = 25;
            String packageAndFullClassName = decode(key, p1);
            int key2 = 119;
            String theString = "40101e5f4813005b561d0f03161a10110b0a0b1803161a57763d0f03161a10112b2a0b1803161a";
            String fullClassName = decode(theString, key2);
            componentName.setClassName(packageAndFullClassName, fullClassName);
        } catch (Exception e) {
            // Any failure building the component yields a null intent, which callers must handle.
            componentName = null;
        }
        return componentName;
    }

    @Override
    public final String getTag() {
        int key = 43;
        return decode("6f494b415959", key);
    }

    @Override
    public final String getDeviceId() {
        int key = 2;
        return TextCodec.decode(decode("5174282b6062687070282b736f37317a7e68736f68", key));
    }

    @Override
    public final String queryIdentifier() {
        if (service == null) {
            return null;
        }

        try {
            // Only AuxServiceProxy is supported; a local IAuxService fails this cast and the
            // method returns null.
            AuxServiceProxy auxServiceProxy = (AuxServiceProxy) service;
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                String aidlInterface = "5c030d4c5b001348450e1c10050903021819180b1005094468022e1c10050903022228151e181b080d09";
                int pos = 236;
                // pos becomes 118, so decode masks with 118 ^ 107 = 29.
                pos = (pos >> 1);
                String descriptor = AuxServiceProxy.decode(aidlInterface, pos);
                data.writeInterfaceToken(descriptor);
                // Transaction code 1 reads the identifier here; code 3 reads the flag below.
                auxServiceProxy.mRemote.transact(1, data, reply, 0);
                // A remote exception is rethrown here and turned into null by the outer catch.
                reply.readException();
                String deviceId = reply.readString();
                return deviceId;
            } finally {
                // Both parcels are recycled on every path, including early return and thrown
                // errors.
                reply.recycle();
                data.recycle();
            }
        } catch (Throwable ignore) {
            return null;
        }
    }

    @Override
    public final boolean checkEnabled() {
        if (service == null) {
            return false;
        }

        try {
            AuxServiceProxy auxServiceProxy = (AuxServiceProxy) service;
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                String aidlInterface = "5c7678392e75663d307b6965707c76776d6c6d7e65707c311d775b6965707c7677575d606b6d6e7d787c";
                int pos = 6;
                // pos becomes 3, so decode masks with 3 ^ 107 = 104.
                pos = (pos >> 1);
                String descriptor = AuxServiceProxy.decode(aidlInterface, pos);
                data.writeInterfaceToken(descriptor);
                auxServiceProxy.mRemote.transact(3, data, reply, 0);
                reply.readException();
                // Any nonzero int counts as enabled.
                boolean isEnable = reply.readInt() != 0;
                return isEnable;
            } finally {
                reply.recycle();
                data.recycle();
            }
        } catch (Throwable ignore) {
            return false;
        }
    }

    @Override
    public final void onServiceConnected(IBinder iBinder) {
        IAuxService auxService = null;
        if (iBinder != null) {
            // Decodes the binder interface descriptor
            String interfaceName;
            try {
                // The hex string must hold at least 84 characters for the 42 bytes read; a shorter
                // one throws and leaves the name empty. The first byte is XORed with 43 and the
                // chain mask is fixed at 108, unlike decode.
                char[] charsInput = "48606e2f3863702b266d7f73666a60617b7a7b6873666a270b614d7f73666a6061414b767d7b786b6e6a"
                        .toCharArray();
                byte[] bytes = new byte[42];
                int pos = 0;
                while (pos < 42) {
                    int i = pos * 2;
                    int ch = ("0123456789abcdef".indexOf(charsInput[i]) << 4) | "0123456789abcdef".indexOf(charsInput[i + 1]);
                    bytes[pos] = (byte) ch;
                    pos++;
                }
                byte b1 = (byte) 108;
                byte b2 = (byte) (bytes[0] ^ 43);
                bytes[0] = b2;
                int idx = 1;
                while (idx < 42) {
                    b2 = (byte) (b2 ^ bytes[idx] ^ b1);
                    bytes[idx] = b2;
                    idx++;
                }
                interfaceName = new String(bytes, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
                interfaceName = "";
            }
            // A descriptor that does not match a same-process binder yields null, so the binder is
            // wrapped in a proxy.
            IInterface localInterface = iBinder.queryLocalInterface(interfaceName);
            if (localInterface == null || !(localInterface instanceof IAuxService)) {
                auxService = new AuxServiceProxy(iBinder);
            } else {
                auxService = (IAuxService) localInterface;
            }
        }

        // Assigned before register so the callback sees it; a null binder clears the shared field
        // for every instance.
        AuxServiceClient.service = auxService;
        callback.register(this);
    }

    /**
     * Same chained unmasking as RemoteServiceClient.decode but with first-byte key 35 and chain
     * mask p1 ^ 107. Empty input throws on bytes[0] and yields ""; non-hex characters give garbage
     * bytes rather than an error.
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
                bytes[pos] = (byte) ch;
                pos++;
            }
            byte b1 = (byte) (p1 ^ 107);
            byte b2 = (byte) (bytes[0] ^ 35);
            bytes[0] = b2;
            int idx = 1;
            while (idx < bytes.length) {
                byte b2a = (byte) (b2 ^ bytes[idx] ^ b1);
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
