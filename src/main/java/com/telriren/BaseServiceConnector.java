/*
 * Base for collectors that get their data by binding to an Android service. start records the
 * executor, asks the subclass for the Intent through createIntent, and binds with a BindConnection
 * wrapping this connector. A refused bind or any throwable reports onFailure to the callback
 * inherited from BaseCollector. onServiceConnected is the hook subclasses implement to receive the
 * IBinder.
 */
package com.telriren;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.util.concurrent.ThreadPoolExecutor;

public abstract class BaseServiceConnector extends BaseCollector {

    public static final int FLAGS;

    static {
        FLAGS = 0;
    }

    /**
     * Holds the executor passed to start; it stays null until start runs.
     */
    public ThreadPoolExecutor executor = null;

    public BaseServiceConnector(Context context, ServiceCallback serviceCallback) {
        super(context, serviceCallback);
    }

    @Override
    public final void start(ThreadPoolExecutor executor) {
        this.executor = executor;
        try {
            Intent serviceIntent = createIntent();
            BindConnection bindConnection = new BindConnection(this);
            // Flag 1 is Context.BIND_AUTO_CREATE. A false return means no connection will arrive,
            // so the failure is reported right here.
            if (false == context.bindService(serviceIntent, bindConnection, 1)) {
                warmUp();
                if (callback != null) {
                    callback.onFailure(this);
                }
            }
        }
        catch (Throwable th) {
            if (callback != null) {
                callback.onFailure(this);
            }
        }
    }

    public abstract Intent createIntent();

    public abstract void onServiceConnected(IBinder ibinder);

    // Decodes a fixed hex string and discards the result
    public static void warmUp() {
        try {
            // The 50 hex characters yield exactly the 25 bytes that both loops below use.
            char[] charArray = "457352415a4f4300064944454e43525843440b03424d404c44".toCharArray();
            byte[] bArr = new byte[25];
            for (int i = 0; i < 25; i++) {
                bArr[i] = (byte)("0123456789abcdef".indexOf(charArray[i * 2]) << 4 | "0123456789abcdef".indexOf(charArray[i * 2 + 1]));
            }
            byte mask = (byte) 69;
            byte prev = (byte) (bArr[0] ^ 0x16);
            bArr[0] = prev;
            for (int i = 1; i < 25; i++) {
                prev = (byte) (prev ^ bArr[i] ^ mask);
                bArr[i] = prev;
            }
            new String(bArr, "UTF-8");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
