/*
 * Keeps a cached access token usable and reports failures to a background reporter. init loads the
 * cache and, when the cached token is missing or expired and a network is present, starts an
 * asynchronous request. checkToken later waits briefly for a pending request, then checks the
 * cached entry's token, status and expiry, and can make one blocking request. Each request goes
 * through TokenRequester with a ResponseHandler, and onResult records the outcome in state under
 * lock and counts down the latch that request was given. validateConfig checks the required config
 * fields and passes the params string to a native check.
 */
package com.telriren;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.telriren.android.shell.common.HelperJNI;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class TokenGuard extends GuardBase implements LoaderCallback
{
    public GuardDelegate delegate;
    public TokenCache tokenCache;
    public final AtomicInteger counter = new AtomicInteger(0);

    /**
     * Volatile so that checkToken can read it without taking lock.
     */
    public volatile int state = STATE_IDLE;
    public final Object lock = new Object();
    /**
     * The latch given to asynchronous requests, which checkToken waits on.
     */
    public final CountDownLatch initLatch = new CountDownLatch(1);

    private static final int STATE_IDLE = 0;
    private static final int STATE_REQUESTING = 1;
    private static final int STATE_REQUEST_SYNC = 2;
    private static final int STATE_REQUEST_FAILED = 4;
    private static final int STATE_SUCCESS = 8;

    public static String decode(String src, int def)
    {
        try
        {
            byte[] buf;
            char[] chars = src.toCharArray();
            int n = chars.length / 2;
            buf = new byte[n];
            for (int i = 0; i < n; i++)
            {
                int index = i << 1;
                int hi = "0123456789abcdef".indexOf(chars[index]) << 4;
                int lo = "0123456789abcdef".indexOf(chars[index + 1]);
                buf[i] = (byte) (hi | lo);
            }

            // Uses the same hex-and-chained-XOR scheme as the other decode methods, with constants
            // of its own.
            byte key = (byte) (def ^ 98);
            buf[0] = (byte) (buf[0] ^ 56);
            for (int i = 1; i < n; i++)
            {
                buf[i] = (byte) (key ^ buf[i] ^ buf[i - 1]);
            }
            return new String(buf, "UTF-8");
        } catch (Exception e)
        {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public boolean isEnabled()
    {
        return false;
    }

    @Override
    public Object checkConfig()
    {
        return validateConfig();
    }

    @Override
    public boolean init(Map params, int madeIn)
    {
        // The cache is built on every call, but it is loaded and a request considered only when
        // super.init returns true.
        boolean withParams = super.init(params,1);
        tokenCache = new TokenCache(AppContextHolder.getContext(),this.config);
        if(withParams)
        {
            tokenCache.load();
            CacheEntry entry = tokenCache.entry;
            // The entry is usable when its token is non-empty and expiresAt is still later than
            // System.currentTimeMillis. In that case init returns without making a request.
            if(entry != null && !TextUtils.isEmpty(entry.token) &&
                    entry.expiresAt>System.currentTimeMillis())
            {
                Log.i(decode("6c101b150b1717", 98),decode("6c097d4a0e1652501e1e044d4a1f0f191f0f19", 123));
                inFlight.set(false);
                return true;
            }

            Context context = AppContextHolder.getContext();
            // A getType result of -1 is treated as no network. The cache message is set and
            // UpdateChecker is called with this guard instead of sending a request.
            if(NetworkState.getType(context)!= -1)
            {
                asyncRequest();
            }else
            {
                tokenCache.message = decode("76026c6d2832203b3e3a68602f22232825343e2522", 65);
                UpdateChecker.check(context,this);
            }
        }

        // inFlight is cleared on both return paths of init.
        inFlight.set(false);
        return true;
    }

    @Override
    public void retry()
    {
        asyncRequest();
    }

    public boolean checkToken(boolean shouldSyncRequestWhenNecessary)
    {
        // The state is checked and waited on without the lock, which onResult takes to count the
        // latch down. initLatch counts down only once, so after the first result this wait
        // returns at once.
        if(state == STATE_REQUESTING || state == STATE_REQUEST_SYNC)
        {
            try
            {
                // The wait is capped at 5 seconds and an interrupt is ignored. Either way the
                // check goes on with whatever entry is cached.
                initLatch.await(5000, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e)
            {

            }
        }

        CacheEntry entry = tokenCache.entry;
        // A missing or empty token is reported with code 1000, and the cache message is used, or
        // an empty string when it is null.
        if(entry == null || TextUtils.isEmpty(entry.token))
        {
            String message = tokenCache.message;
            reportError(String.format(decode("79486a6c7c6a392f7d6a777736640f42776e6733297b7d6b6b617077626728613c", 8),message == null ? "" : message),1000);
            return false;
        }

        // A nonzero entry status is reported with code 1005, even when the token is present.
        if(entry == null || entry.status !=0)
        {
            reportError(decode("794e6c6a7a6c3f297b6c71713062184a7f6b6c63662f206968687136", 14),1005);
            return false;
        }

        // At this point the token exists and its status is 0, so only expiry remains to be
        // checked.
        if(entry == null || entry.expiresAt > System.currentTimeMillis())
        {
            return true;
        }

        // For an expired token, checkToken(true) calls syncRequest and then checkToken(false). The
        // second call reads tokenCache.entry again and reports code 1000 if the entry is still
        // expired, so the recursion stops after one level.
        if(shouldSyncRequestWhenNecessary)
        {
            syncRequest();
            return checkToken(false);
        }

        String message = tokenCache.message;
        reportError(String.format(decode("795a787e6e782b3d6f78656524761d457061636f793c3b696f797973626570753a732e", 26),message == null ? "" : message),1000);
        return false;
    }

    public void syncRequest()
    {
        // state is set without checking for a pending request. This request has its own latch,
        // which is waited on for up to 5 seconds.
        synchronized (lock)
        {
            state = STATE_REQUESTING;
        }

        TokenRequester requester = new TokenRequester(this.config);
        CountDownLatch cdl = new CountDownLatch(1);
        ResponseHandler cb = new ResponseHandler(this, cdl);
        requester.request(cb);
        try
        {
            cdl.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e)
        {

        }
    }

    public void asyncRequest()
    {
        synchronized (lock)
        {
            // The check and the set share one lock, so only one asynchronous request is started
            // while another is outstanding.
            if(state == STATE_REQUESTING || state == STATE_REQUEST_SYNC)
            {
                return;
            }

            state = STATE_REQUESTING;
        }

        TokenRequester requester = new TokenRequester(this.config);
        ResponseHandler cb = new ResponseHandler(this, initLatch);
        requester.request(cb);
    }

    public void onResult(boolean success, CountDownLatch cdl)
    {
        synchronized (lock)
        {
            if(success)
            {
                state = STATE_SUCCESS;
            }else
            {
                 state = STATE_REQUEST_FAILED;
            }

            // The latch is counted down after state is set, so a thread that wakes from await
            // reads the new state.
            cdl.countDown();
        }
    }

    public void reportError(String log,int errorCode)
    {
        // The task is run on ReportExecutor's shared executor, and params is cleared once the task
        // is queued.
        ReportTask task = new ReportTask(params,"","","",0,"",
                errorCode,log);
        int reportLevel = ReportConfig.level;
        ReportExecutor.INSTANCE.executor.execute(task);
        params.clear();
    }

    /**
     * Returns null when every check passes, otherwise a decoded message. The checks run in order:
     * appKey, appSecret, params, then the native check.
     */
    public String validateConfig()
    {
        if(TextUtils.isEmpty(config.appKey))
        {
            return decode("483032273b2a3673683b7264293c252c76", 67);
        }

        if(TextUtils.isEmpty(config.appSecret))
        {
            return decode("5b617776776b663424773e28657069603a", 15);
        }

        if(TextUtils.isEmpty(config.params))
        {
            return decode("597b6a514476332370392f62776e673d", 8);
        }

        ErrorCode status = null;
        String maybeJson = config.params;
        synchronized (this)
        {
            // The native call with code 58 gets the params string. Both a false result and a null
            // result lead to the same returned message, so only true lets validation pass. Holding
            // this serializes the native call for each instance.
            Boolean maybeResult = (Boolean) HelperJNI.KK₭₭₭kkk₭kK(58, new Object[]{maybeJson});
            if (maybeResult != null)
            {
                if (!maybeResult)
                {
                    status = ErrorCode.CHECK_FAILED;
                }
            } else
            {
                status = ErrorCode.CHECK_UNAVAILABLE;
            }
        }

        if(status!=null)
        {
            return decode("5967764d586a2f38776d2220617b737b3c", 20);
        }

        return null;
    }
}
