/*
 * Reports payment events as a URL-encoded form POST over HTTPS, either at once or after buffering.
 * Callers hand a list to a(). An instant list is copied and run on the two-thread executor by
 * SendTask, while other events go into the shared pendingEvents buffer, which keeps only the
 * newest 200. flush() schedules a FlushTask on the same executor. The static send() path turns
 * events into a JSON array, wraps it in a form body and posts it; each stage logs a warning and
 * ends the chain on failure rather than throwing.
 */
package com.tencent.mm.opensdk.a;

import com.tencent.mm.opensdk.utils.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 支付事件上报器，负责批量发送支付事件到服务器。
 */
public final class b implements a {
    /**
     * Two worker threads let an instant send and a flush run at once; pendingEvents is guarded by
     * locking on pendingEvents itself.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(2, new c(this));
    /**
     * Package-private shared buffer of non-instant events; any other code touching it has to lock
     * on this list, as a() does.
     */
    final List<f> pendingEvents = new ArrayList<f>();

    @Override // com.tencent.mm.opensdk.a.a
    public final void a(List<f> events, boolean instant) {
        // Null or empty input is a no-op, so nothing is queued or scheduled.
        if (events == null || events.isEmpty()) {
            return;
        }
        try {
            // The list is copied before submission, so the caller can reuse or clear it without
            // changing what the background task sends.
            if (instant) {
                // 及时上报：立即提交发送任务到后台线程。
                executor.execute(new SendTask(this, new ArrayList(events)));
                return;
            }
            // 非及时上报：先进入缓存（最多保留 200 条），等待 flush 发送。
            synchronized (pendingEvents) {
                pendingEvents.addAll(events);
                // Trimming removes from the front, so the oldest events are dropped: with 195
                // buffered and 10 added, the five oldest go and 200 remain.
                while (pendingEvents.size() > 200) {
                    pendingEvents.remove(0);
                }
            }
        } catch (Throwable ex) {
            // Any failure here is logged and swallowed, so the events are lost but the caller
            // never sees an exception.
            Log.w("MicroMsg.SDK.PayReport", "report drop: " + ex.getMessage());
        }
    }

    @Override // com.tencent.mm.opensdk.a.a
    public final void flush() {
        try {
            // This only schedules the work; flush returns before anything is sent.
            executor.execute(new FlushTask(this));
        } catch (Throwable ex) {
            Log.w("MicroMsg.SDK.PayReport", "flush drop: " + ex.getMessage());
        }
    }

    /**
     * Blocks the calling thread for the whole HTTP exchange, bounded by the connect and read
     * timeouts. A batch with nothing to serialize, or a body that cannot be encoded, ends it
     * quietly, and the result of post is discarded.
     */
    static void send(List<f> events) {
        String eventsJson = buildEventsJson(events);
        if (eventsJson == null) {
            return;
        }
        String body = buildBody(eventsJson);
        if (body == null) {
            return;
        }
        post(body);
    }

    /**
     * Null events, and events whose b() yields null, are skipped. If none remain the method
     * returns null so no request is made; for example, a list of two nulls sends nothing.
     */
    private static String buildEventsJson(List<f> events) {
        try {
            JSONArray array = new JSONArray();
            for (int i = 0; i < events.size(); i++) {
                f event = events.get(i);
                if (event != null) {
                    JSONObject obj = event.b();
                    if (obj != null) {
                        array.put(obj);
                    }
                }
            }
            if (array.length() == 0) {
                return null;
            }
            return array.toString();
        } catch (Throwable ex) {
            Log.w("MicroMsg.SDK.PayReport", "buildEventsJson fail: " + ex.getMessage());
            return null;
        }
    }

    /**
     * Both fields are URL-encoded as UTF-8, so the JSON's brackets, quotes and commas become
     * percent escapes inside the events value.
     */
    private static String buildBody(String eventsJson) {
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("keyid=").append(URLEncoder.encode("00000000-0000-0000-0000-000000000000", "UTF-8"));
            sb.append("&events=").append(URLEncoder.encode(eventsJson, "UTF-8"));
            return sb.toString();
        } catch (Throwable ex) {
            Log.w("MicroMsg.SDK.PayReport", "buildBody fail: " + ex.getMessage());
            return null;
        }
    }

    /**
     * Returns true only for a 2xx status; timeouts, IO errors and other failures are logged and
     * give false, and finally releases the stream and connection on every path.
     */
    private static boolean post(String body) {
        HttpURLConnection connection = null;
        OutputStream outputStream = null;
        boolean success = false;
        try {
            connection = (HttpURLConnection) new URL("https://log.wechatpay.cn/mmpayendpointreport/opensdkreport").openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            byte[] bodyBytes = body.getBytes("UTF-8");
            // Content-Length is the UTF-8 byte count, not the character count, so non-ASCII text
            // in the body is counted correctly.
            connection.setRequestProperty("Content-Length", String.valueOf(bodyBytes.length));
            outputStream = connection.getOutputStream();
            outputStream.write(bodyBytes);
            outputStream.flush();

            int responseCode = connection.getResponseCode();
            // For example, 204 counts as success while 302 or 500 does not; a non-2xx code is only
            // logged, with no retry.
            success = responseCode >= 200 && responseCode < 300;

            InputStream responseStream = success ? connection.getInputStream() : connection.getErrorStream();
            // The response is read fully and discarded; the error stream is used for failures
            // because getInputStream throws on a 4xx or 5xx status.
            drain(responseStream);
            if (!success) {
                Log.w("MicroMsg.SDK.PayReport", "report http code=" + responseCode);
            }
        } catch (IOException ex) {
            Log.w("MicroMsg.SDK.PayReport", "report io ex: " + ex.getMessage());
            success = false;
        } catch (Throwable ex) {
            Log.w("MicroMsg.SDK.PayReport", "report ex: " + ex.getMessage());
            success = false;
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Throwable ignored) {
                }
            }
            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Throwable ignored) {
                }
            }
        }
        return success;
    }

    // 读完响应流后关闭
    private static void drain(InputStream inputStream) {
        // getErrorStream can return null when the server sent no body, which makes this a no-op.
        if (inputStream == null) {
            return;
        }
        try {
            byte[] buffer = new byte[512];
            // Read errors are ignored, and the stream is closed in finally whether or not reading
            // completed.
            while (inputStream.read(buffer) != -1) {
            }
        } catch (Throwable ignored) {
        } finally {
            try {
                inputStream.close();
            } catch (Throwable ignored) {
            }
        }
    }
}
