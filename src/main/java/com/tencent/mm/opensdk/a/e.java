package com.tencent.mm.opensdk.a;

import java.util.ArrayList;

/**
 * 将 E 中所有缓存打包成一次 HTTP 请求发送的后台任务。
 */
final class e implements Runnable {
    final b F;

    e(b reporter) {
        this.F = reporter;
    }

    @Override
    public final void run() {
        ArrayList drained = null;
        // Copy and clear under the lock, so events added during the send wait for the next flush.
        synchronized (F.E) {
            if (F.E.isEmpty()) {
                return;
            }
            drained = new ArrayList(F.E);
            F.E.clear();
        }
        b.a(drained);
    }
}
