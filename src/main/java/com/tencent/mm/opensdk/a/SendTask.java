/*
 * Runnable that passes a fixed list of events to b.send when run.
 */
package com.tencent.mm.opensdk.a;

import java.util.List;

/**
 * 发送一组支付事件的后台任务。
 */
final class SendTask implements Runnable {
    final b reporter;
    final List events;

    SendTask(b reporter, List events) {
        this.reporter = reporter;
        // The list is kept as given, so changes made to it before the task runs are sent as well.
        this.events = events;
    }

    @Override
    public final void run() {
        // Sends only these events in one request, bypassing the buffer.
        b.send(events);
    }
}
