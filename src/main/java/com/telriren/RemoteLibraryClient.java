/*
 * Binds to a remote service through the base connector, with createIntent and getServiceName
 * naming the target. On connection it keeps either the binder's in-process interface or a
 * LibraryServiceStub proxy, then notifies the callback. isAvailable and getVersion each write an
 * interface token, send a raw transaction code through the stub's remote binder and read the
 * reply, giving false or null when unbound or on any failure.
 */
package com.telriren;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

/**
 * Client for a remote service reached through a binder; queries it with
 * raw parcel transactions.
 */
public final class RemoteLibraryClient extends BaseServiceConnector {

    /**
     * Null until a connection brings a binder and reset to null when one arrives without it; both
     * queries check it first.
     */
    public LibraryService service;

    public RemoteLibraryClient(Context context, ServiceCallback callback) {
        super(context, callback);
    }

    @Override
    public final Intent createIntent() {
        // Setting a component makes the intent explicit, so only that package and class can
        // receive the bind.
        Intent intent = new Intent(decode("27313f7e722f3b3b607e232f72723f2a203b3c7d523f3d3b2b3d31263030", 15));
        intent.setComponent(new ComponentName(
                decode("27656b2a267b6f6f342a777b26144f6c697560616162737c7a62546464", 91),
                decode("270806474b16020259471a164b79220104180d0c0c0f1e11170f3909096e79220104180d0c0c0f1e11170f390909133213001b0e02", 54)));
        return intent;
    }

    @Override
    public final String getServiceName() {
        return decode("05362222", 22);
    }

    @Override
    public final void onServiceConnected(IBinder binder) {
        // A null binder clears service, yet the callback still fires below, so callbacks must cope
        // with an unbound client.
        if (binder != null) {
            // Interface descriptor, decoded inline with its own keys
            String iface;
            try {
                // Same hex-and-chained-XOR scheme as decode below, but with its own first-byte
                // mask and chain key and a fixed 47 bytes for the 94 hex characters.
                char[] chars = "0a6866272b76626239277a762b19426164786d6c6c6f7e71776f5969690e03694969414c696c41437e757370636662"
                        .toCharArray();
                byte[] bytes = new byte[47];
                for (int i = 0; i < 47; i++) {
                    bytes[i] = (byte) ((("0123456789abcdef".indexOf(chars[i * 2]) << 4)
                            | "0123456789abcdef".indexOf(chars[i * 2 + 1])));
                }
                byte k = (byte) 100;
                bytes[0] = (byte) (bytes[0] ^ 0x69);
                for (int i = 1; i < 47; i++) {
                    bytes[i] = (byte) (bytes[i] ^ bytes[i - 1] ^ k);
                }
                iface = new String(bytes, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
                iface = "";
            }
            // queryLocalInterface yields an object only for a binder in this process; otherwise
            // the raw binder is wrapped in a proxy stub.
            IInterface its = binder.queryLocalInterface(iface);
            if (its != null && its instanceof LibraryService) {
                service = (LibraryService) its;
            } else {
                service = new LibraryServiceStub(binder);
            }
        } else {
            service = null;
        }
        callback.onConnected(this);
    }

    /**
     * Reads a flag from the bound service (transaction 1); false if unbound or on failure.
     */
    @Override
    public final boolean isAvailable() {
        if (service != null) {
            try {
                // The cast assumes a stub; an in-process LibraryService that is not one throws
                // ClassCastException, caught below so the result is false.
                LibraryServiceStub stub = (LibraryServiceStub) service;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(LibraryServiceStub.decode("09343a7b772a3e3e657b262a77451e3d382431303033222d2b33053535525f3515351d1035301d1f22292f2c3f3a3e", 36));
                    stub.remote.transact(1, data, reply, 0);
                    // Rethrows an exception the service wrote into the reply; the outer catch
                    // turns it into false.
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    // Runs on both return and exception, so each obtained parcel is recycled
                    // exactly once.
                    reply.recycle();
                    data.recycle();
                }
            } catch (Throwable t) {
                decode("05182c2c10071d0c2f2a362f263d7863300a0c2f2a35372c7e6f75", 24);
                t.toString();
            }
        }
        return false;
    }

    /**
     * Reads a string from the bound service (transaction 3); null if unbound or on failure.
     */
    @Override
    public final String getVersion() {
        if (service != null) {
            try {
                LibraryServiceStub stub = (LibraryServiceStub) service;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(LibraryServiceStub.decode("096967262a77636338267b772a18436065796c6d6d6e7f70766e5868680f02684868404d686d40427f747271626763", 121));
                    // Transaction code 3 with the same synchronous flags 0; readString may itself
                    // return null.
                    stub.remote.transact(3, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            } catch (Throwable t) {
                decode("054f7b7b47504a5b787d6178716a2f3a7f6c485d7570393822", 79);
                t.toString();
            }
        }
        return null;
    }

    /**
     * Same scheme as NativeLibraryLoader.decode except the chain key is key^50 and the first byte
     * is masked with 68, so a string encoded for one class does not decode with the other.
     */
    public static String decode(String hex, int key) {
        try {
            int len = hex.length() / 2;
            byte[] bytes = new byte[len];
            char[] chars = hex.toCharArray();
            for (int i = 0; i < len; i++) {
                bytes[i] = (byte) ((("0123456789abcdef".indexOf(chars[i * 2]) << 4)
                        | "0123456789abcdef".indexOf(chars[i * 2 + 1])));
            }
            byte k = (byte) (key ^ 50);
            bytes[0] = (byte) (bytes[0] ^ 68);
            for (int i = 1; i < len; i++) {
                bytes[i] = (byte) (bytes[i] ^ bytes[i - 1] ^ k);
            }
            return new String(bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
