/*
 * Connects to a remote identifier service and reads an identifier string from it over a binder
 * transaction. createIntent supplies the component intent the base connector uses.
 * onServiceConnected turns the returned binder into an IdProviderService, stores it in
 * idProviderService and registers this client with Collector. getIdentifier then sends the calling
 * app's package name and returns the reply string, or null when not connected or on any failure,
 * and isSupported reports whether that string is non-empty. All fixed strings are stored as hex
 * and turned into text by decode.
 */
package com.telriren;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.text.TextUtils;

public final class ComponentServiceClient extends BaseServiceConnector {
    /**
     * Needed by getIdentifier for the package name; when it is null getIdentifier returns null
     * without contacting the service.
     */
    public final Context context;
    /**
     * Null until onServiceConnected runs, and set back to null when that method receives a null
     * binder.
     */
    public IdProviderService idProviderService;

    public ComponentServiceClient(Context context, ServiceCallback serviceCallback) {
        super(context, serviceCallback);
        this.context = context;
    }

    // Decodes a hex string whose bytes are XOR-chained with the seed as key.
    public static String decode(String encoded, int seed) {
        try {
            // Each pair of characters forms one byte, so an odd final character is dropped; an
            // empty input leaves no bytes, the bytes[0] access throws, and the catch returns "".
            int length = encoded.length() / 2;
            char[] chars = encoded.toCharArray();
            byte[] bytes = new byte[length];
            for (int index = 0; index < length; index++) {
                int pos = index * 2;
                // The first character gives the high nibble and the second the low, so "4f" yields
                // 4 << 4 | 15 = 0x4f.
                int high = "0123456789abcdef".indexOf(chars[pos]) << 4;
                bytes[index] = (byte) ("0123456789abcdef".indexOf(chars[pos + 1]) | high);
            }
            byte key = (byte) seed;
            // The first byte is unmasked with the fixed 0x61 rather than the key, and each later
            // byte is XORed with the previously decoded byte and the key, so bytes must be decoded
            // in order; for example previous 0x10, stored 0x20, key 0x03 give 0x33.
            byte current = (byte) (bytes[0] ^ 0x61);
            bytes[0] = current;
            for (int index = 1; index < length; index++) {
                current = (byte) (current ^ bytes[index] ^ key);
                bytes[index] = current;
            }
            return new String(bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public final Intent createIntent() {
        Intent aIntent = new Intent();
        // The first decoded string is the package and the second the class of the target
        // component.
        aIntent.setComponent(new ComponentName(decode("02282667692824273835216e6e25373b2e222829332221243b3922", 36),
                decode("02393776783935362924307f7f34262a3f333938223330352a28336f5f14262a3f331918020322312a3f33", 53)));
        return aIntent;
    }

    @Override
    public final String getIdentifier() {
        IdProviderService service = this.idProviderService;
        if (service != null) {
            Context appContext = this.context;
            if (appContext != null) {
                try {
                    String packageName = appContext.getPackageName();
                    IdProviderServiceProxy proxy = (IdProviderServiceProxy) service;
                    // Both parcels come from the platform pool and are recycled in the finally
                    // block whether the call returns or throws.
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try {
                        // The interface token must match the descriptor the remote side checks
                        // before it reads the package name argument.
                        data.writeInterfaceToken(IdProviderServiceProxy.getDescriptor());
                        data.writeString(packageName);
                        // Transaction code 2 with flag 0 is a blocking call; readException
                        // rethrows any error the remote side reported, which the outer catch turns
                        // into a null result.
                        proxy.remote.transact(2, data, reply, 0);
                        reply.readException();
                        return reply.readString();
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }
                } catch (Throwable e) {
                }
            }
        }
        return null;
    }

    @Override
    public final String getServiceName() {
        return decode("227c50534c4155", 80);
    }

    @Override
    public final boolean isSupported() {
        // Makes a fresh remote call on every check.
        return !TextUtils.isEmpty(this.getIdentifier());
    }

    @Override
    public final void onServiceConnected(IBinder iBinder) {
        int state = IdProviderServiceState.value;
        final IdProviderService service;
        if (iBinder == null) {
            service = null;
        } else {
            String descriptor;
            try {
                // Uses the same chained scheme as decode, but with start mask 0x47 and key 110,
                // over exactly 44 bytes.
                char[] chars = "24626c2d23626e6d727f6b24246f7d716468626379686b6e7173683409634f7d716468424347426161686c79"
                        .toCharArray();
                byte[] bytes = new byte[44];
                for (int index = 0; index < 44; index++) {
                    int pos = index * 2;
                    int high = "0123456789abcdef".indexOf(chars[pos]) << 4;
                    bytes[index] = (byte) ("0123456789abcdef".indexOf(chars[pos + 1]) | high);
                }
                byte key = (byte) 110;
                byte current = (byte) (bytes[0] ^ 0x47);
                bytes[0] = current;
                for (int index = 1; index < 44; index++) {
                    current = (byte) (current ^ bytes[index] ^ key);
                    bytes[index] = current;
                }
                descriptor = new String(bytes, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
                descriptor = "";
            }
            // A binder in the same process returns its local object here; otherwise a proxy is
            // wrapped around the binder.
            IInterface iInterface = iBinder.queryLocalInterface(descriptor);
            if (iInterface instanceof IdProviderService) {
                service = (IdProviderService) iInterface;
            } else {
                service = new IdProviderServiceProxy(iBinder);
            }
        }
        idProviderService = service;
        // Registration follows the field assignment so Collector sees the stored service.
        Collector.register(this);
    }
}
