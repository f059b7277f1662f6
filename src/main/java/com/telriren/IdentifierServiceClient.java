/*
 * Same connect-and-query flow as ComponentServiceClient, with these differences: createIntent
 * targets the service by action and package instead of a component, the identifier request uses
 * transaction code 1 and sends no argument after the interface token, and decode derives its key
 * from the seed XOR 0x46 with first-byte mask 0x6c. getActionName passes a locally decoded string
 * through TextCodec.decode. Strings are again stored as hex.
 */
package com.telriren;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.text.TextUtils;

public final class IdentifierServiceClient extends BaseServiceConnector {
    public IdentifierService identifierService;

    static {
        // The result is discarded; the only effect is running decode once at class load.
        decode("3b362f2d223b", 110);
    }

    public IdentifierServiceClient(Context context, ServiceCallback serviceCallback) {
        super(context, serviceCallback);
    }

    // Decodes a hex string whose bytes are XOR-chained with a key derived from the seed.
    public static String decode(String encoded, int seed) {
        try {
            int length = encoded.length() / 2;
            char[] chars = encoded.toCharArray();
            byte[] bytes = new byte[length];
            for (int index = 0; index < length; index++) {
                int pos = index * 2;
                int high = "0123456789abcdef".indexOf(chars[pos]) << 4;
                bytes[index] = (byte) ("0123456789abcdef".indexOf(chars[pos + 1]) | high);
            }
            // For seed 81 the key is 0x51 ^ 0x46 = 0x17.
            byte key = (byte) (seed ^ 0x46);
            byte current = (byte) (bytes[0] ^ 0x6c);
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
        // The action plus setPackage restricts resolution to the one named package.
        Intent aIntent = new Intent(decode("0f1b15544c0d1c1a0d4a5608021c1d1604081d115c7608021c101a001b1b010013081d11", 81));
        aIntent.setPackage(decode("0f0608494c171e1c18064d4c151407", 76));
        return aIntent;
    }

    @Override
    public final String getIdentifier() {
        try {
            IdentifierService service = this.identifierService;
            if (service != null) {
                IdentifierServiceProxy proxy = (IdentifierServiceProxy) service;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IdentifierServiceProxy.getDescriptor());
                    // Code 1 carries only the interface token; the identifier comes back as a
                    // single string.
                    proxy.remote.transact(1, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        } catch (Throwable e) {
            // Both values here are computed and discarded, so any failure simply ends with null.
            decode("044a4341455b1e1055466c795f5a131240571f", 17);
            e.toString();
        }
        return null;
    }

    @Override
    public final String getServiceName() {
        return decode("24636a686c72", 56);
    }

    @Override
    public final boolean isSupported() {
        return !TextUtils.isEmpty(this.getIdentifier());
    }

    @Override
    public final void onServiceConnected(IBinder iBinder) {
        int state = IdentifierServiceState.value;
        final IdentifierService service;
        if (iBinder == null) {
            service = null;
        } else {
            String descriptor;
            try {
                char[] chars = "3e0806475f1e0f091e59451b110f0e05171b0e024f4b0c090c46653b110f2e25171b0e022829050f1e190b0b0813253213001b0e02"
                        .toCharArray();
                byte[] bytes = new byte[53];
                for (int index = 0; index < 53; index++) {
                    int pos = index * 2;
                    // Shift binds tighter than OR, so this matches the two-step nibble combination
                    // in decode.
                    bytes[index] = (byte) ("0123456789abcdef".indexOf(chars[pos]) << 4 | "0123456789abcdef".indexOf(chars[pos + 1]));
                }
                // Key 4, start mask 0x5d and a fixed length of 53 bytes, which must equal half the
                // string length.
                byte key = (byte) 4;
                byte current = (byte) (bytes[0] ^ 0x5d);
                bytes[0] = current;
                for (int index = 1; index < 53; index++) {
                    current = (byte) (current ^ bytes[index] ^ key);
                    bytes[index] = current;
                }
                descriptor = new String(bytes, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
                descriptor = "";
            }
            IInterface iInterface = iBinder.queryLocalInterface(descriptor);
            if (iInterface instanceof IdentifierService) {
                service = (IdentifierService) iInterface;
            } else {
                service = new IdentifierServiceProxy(iBinder);
            }
        }
        // A null binder clears the field so getIdentifier returns null.
        identifierService = service;
        Collector.register(this);
    }

    @Override
    public final String getActionName() {
        // Two decoding stages: the local hex decode first, then TextCodec.decode on its result.
        return TextCodec.decode(decode("1e3569643f342d2062703b3f29322e296863203034", 110));
    }
}
