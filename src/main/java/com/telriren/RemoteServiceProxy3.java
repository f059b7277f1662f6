/*
 * Calls a remote Android service through a raw IBinder, writing each request into a Parcel and
 * reading the answer from a reply Parcel. checkStatus sends transaction code 2 with an int
 * argument and reads back a boolean. fetchToken sends code 1 and reads back a string. Both write a
 * decoded interface token first and call readException, so an error reported by the service is
 * thrown here. Any failure is caught and becomes false or an empty string, and both parcels are
 * recycled on every path.
 */
package com.telriren;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public final class RemoteServiceProxy3 implements IInterface {
    /**
     * The remote object that receives every transaction; asBinder also returns it.
     */
    public final IBinder binder;

    public RemoteServiceProxy3(IBinder binder) {
        this.binder = binder;
    }

    /**
     * Uses the same hex-and-chained-XOR scheme as MethodSignatures.decode, but with its own two
     * constants.
     */
    public static String decode(String src, int def) {
        try {
            byte[] buf;
            char[] chars = src.toCharArray();
            int n = chars.length / 2;
            buf = new byte[n];
            for (int i = 0; i < n; i++) {
                int index = i << 1;
                int hi = "0123456789abcdef".indexOf(chars[index]) << 4;
                int lo = "0123456789abcdef".indexOf(chars[index + 1]);
                buf[i] = (byte) (hi | lo);
            }

            byte key = (byte) (def ^ 90);
            buf[0] = (byte) (buf[0] ^ 32);
            for (int i = 1; i < n; i++) {
                buf[i] = (byte) (key ^ buf[i] ^ buf[i - 1]);
            }
            return new String(buf, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public final IBinder asBinder() {
        return this.binder;
    }

    public final boolean checkStatus() {
        boolean status = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(decode("43222c6d67262e26252765612124383328236467243073612b397369232f25343321212239726929343f393221236c49260b3c3d3928333434292700031918392a312428", 116));
            data.writeInt(1);
            // Flags value 0 makes this a blocking two-way call, so reply is filled when transact
            // returns.
            binder.transact(2, data, reply, 0);
            reply.readException();
            decode("61093e3f3b2a3136362b2502010b0329202736786536130928283119091c0a3f2e242e2b250e07232f22252d68622d31332021606f2e212c", 118);
            // Any nonzero int in the reply counts as true.
            status = reply.readInt() != 0;
        } catch (Throwable e) {
            try {
                // On any failure, including an exception rethrown by readException, the finally
                // recycles both parcels and the method returns false, so it skips the recycle
                // calls below.
                decode("617c4b4a4e5f4443435e5077747e765c5552430d1043667c5d5d446c7c697f4a5b515b5e507b72565a5750581d1c4e594444", 3);
            } finally {
                reply.recycle();
                data.recycle();
            }
            return false;
        }
        reply.recycle();
        data.recycle();
        return status;
    }

    public final String fetchToken() {
        // With no binder the method returns at once, before any parcels are obtained.
        if (this.binder == null) {
            return "";
        }
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        String token;
        try {
            data.writeInterfaceToken(decode("436b65242e6f676f6c6e2c28686d717a616a2d2e6d793a2862703a206a666c7d7a68686b703b20607d76707b686a25006f42757470617a7d7d606e494a50517063786d61", 61));
            this.binder.transact(1, data, reply, 0);
            reply.readException();
            token = reply.readString();
        } catch (Throwable e) {
            decode("612017161203181f1f020c2b28222a00090e1f514207143828414012051818", 95);
            token = "";
        } finally {
            reply.recycle();
            data.recycle();
        }
        return token;
    }
}
