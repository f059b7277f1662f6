/*
 * Takes every event waiting in the reporter's pendingEvents list and passes them together to
 * b.send, and does nothing when the list is empty.
 */
package com.tencent.mm.opensdk.a;

import java.util.ArrayList;

/**
 * 将 pendingEvents 中所有缓存打包成一次 HTTP 请求发送的后台任务。
 */
final class FlushTask implements Runnable {
    final b reporter;

    FlushTask(b reporter) {
        this.reporter = reporter;
    }

    @Override
    public final void run() {
        ArrayList drained = null;
        // Copy and clear under the lock, so events added during the send wait for the next flush.
        synchronized (reporter.pendingEvents) {
            // An empty list returns early, so b.send is never called with no events.
            if (reporter.pendingEvents.isEmpty()) {
                return;
            }
            drained = new ArrayList(reporter.pendingEvents);
            reporter.pendingEvents.clear();
        }
        b.send(drained);
    }
}
