/*
 * Routes calls to one of two back ends: initWithOptions uses AgentCore.instance and sets mode 0,
 * and initSEWithOptions uses SdkHolder.instance and sets mode 1, each after storing the context in
 * AppContextHolder. getBlackbox reads from whichever back end the mode names. onEvent(handler)
 * needs AgentCore initialized and GuardBase.enabled true, then queues the handler and schedules
 * tasks. getDeviceInfo queues a handler on the SdkHolder connector and answers through
 * deliverResult with 1000 for a cached result or 1001 for a failure.
 */
package com.telriren.android.shell;

import android.content.Context;
import android.os.SystemClock;

import com.telriren.GuardBase;
import com.telriren.DelayedInit;
import com.telriren.ExecutorHolder;
import com.telriren.CleanupTask;
import com.telriren.AgentCore;
import com.telriren.ErrorCode;
import com.telriren.ServiceConnector;
import com.telriren.AppContextHolder;
import com.telriren.ConfigFetcher;
import com.telriren.SdkHolder;
import com.telriren.SecureLoadTask;

import java.lang.reflect.InvocationHandler;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class FMAgent {
  /**
   * Holds -1 until an init method runs, then 0 or 1; the last init call wins, and volatile makes a
   * write from one thread visible to getBlackbox on another.
   */
  private static volatile int mode = -1;

  private static void onEvent(InvocationHandler handler) {
    boolean enabled = GuardBase.enabled;
    ConfigFetcher core = AgentCore.instance;
    if (handler == null) {
      return;
    }
    // Initialization is checked before the enabled flag, so an uninitialized core reports
    // NOT_INITIALIZED even when the guard is also off.
    if (!core.initialized.get()) {
      core.reportError(ErrorCode.NOT_INITIALIZED);
      throw new IllegalStateException(ConfigFetcher.decode("3726131e080c5f5918171a56531d1d07392407063d251e071c1b0749581d1913070d5f5d180b2c3417181233370d",
          121));
    }
    if (!GuardBase.enabled) {
      core.reportError(ErrorCode.NOT_ENABLED);
      throw new IllegalStateException(ConfigFetcher.decode("2b466b60216b38792a23626d606c642d6935796c61777320266e68636d2e6b38792a236a606c202c7f36247765736d6a6b6c6421377e6b6a797d7032",
          6));
    }
    // The handler is queued before either task is scheduled, so it is in the queue before they can
    // start.
    core.handlerQueue.offer(handler);
    core.schedule(new DelayedInit(core, false), 0L);
    ExecutorHolder.submit(new CleanupTask(core), 0L);
    core.state.set(2);
  }

  private static void setOnErrorCodeListener(InvocationHandler handler) {
    // A null handler is ignored, so it cannot clear an earlier errorHandler; a non-null one
    // replaces it.
    if (handler != null) {
      boolean enabled = GuardBase.enabled;
      AgentCore.instance.errorHandler = handler;
    }
  }

  private static void getDeviceInfo(InvocationHandler handler) {
    boolean enabled = GuardBase.enabled;
    ServiceConnector connector = SdkHolder.instance;
    if (handler == null) {
      return;
    }
    // The handler is queued before any check, so it is queued even when a 1001 result follows.
    connector.handlerQueue.offer(handler);
    if (!GuardBase.enabled) {
      connector.deliverResult(ServiceConnector.decode("6b4f57331d4f58454504562b4f57340c0b0b4417145b565d1c1e5f505d515912",
          58), 1001);
      return;
    }
    if (!connector.initialized.get()) {
      connector.deliverResult(ServiceConnector.decode("6b5941250b594e535312403a72430b085d55435953484f0049004949536d70535269714a53484f531a4906475c1d004f551a0c494e45000d4c434e474f04",
          44), 1001);
      return;
    }
    // A cached result is delivered at once and the loading flag is left untouched.
    String cached = connector.getCachedResult();
    if (cached != null) {
      connector.deliverResult(String.format(Locale.US,
          ServiceConnector.decode("797456504056051341564b4b0a583f714e415b535b12064745455a5e474741570b585300",
              52), cached), 1000);
      return;
    }
    AtomicBoolean loading = connector.loading;
    boolean submitted = true;
    // compareAndSet lets only one caller start a SecureLoadTask; if a load is already running,
    // submitted stays true, the handler stays queued and no error is delivered.
    if (loading.compareAndSet(false, true)) {
      long startTime = SystemClock.elapsedRealtime();
      if (!ExecutorHolder.submit(new SecureLoadTask(connector, startTime), 0L)) {
        // Resetting the flag lets the retry's compareAndSet succeed.
        connector.loading.set(false);
        submitted = false;
      }
    }
    // A failed submission is retried once before reporting an error.
    if (!submitted) {
      submitted = true;
      if (connector.loading.compareAndSet(false, true)) {
        long startTime = SystemClock.elapsedRealtime();
        if (!ExecutorHolder.submit(new SecureLoadTask(connector, startTime), 0L)) {
          connector.loading.set(false);
          submitted = false;
        }
      }
    }
    // 1001 is delivered only when both submission attempts failed.
    if (!submitted) {
      connector.deliverResult(ServiceConnector.decode("6b0810745a081f020243114b0a0d07545a020219091e0e094c5918171a161e55",
          125), 1001);
    }
  }

  private static void initWithOptions(Context context, Map<String, Object> options) throws IllegalArgumentException {
    // mode is set before the back end's init, so it stays 0 even if init throws
    // IllegalArgumentException.
    mode = 0;
    AppContextHolder.init(context);
    boolean enabled = GuardBase.enabled;
    AgentCore.instance.init(options, 0);
  }

  private static void initSEWithOptions(Context context, Map<String, Object> options)
      throws IllegalArgumentException {
    mode = 1;
    AppContextHolder.init(context);
    boolean enabled = GuardBase.enabled;
    SdkHolder.instance.init(options, 1);
  }

  private static String getBlackbox(Context context) {
    // Before any init (mode -1) this returns ""; in mode 1 a null value also gives "".
    if (mode == 0) {
      boolean enabled = GuardBase.enabled;
      return AgentCore.instance.getEventData();
    } else if (mode == 1) {
      boolean enabled = GuardBase.enabled;
      String blackbox = SdkHolder.instance.info.value;
      if (blackbox != null) {
        return blackbox;
      }
    }
    return "";
  }

  /**
   * Reads AgentCore's data whatever the mode is, with no initialization check.
   */
  private static String onEvent() {
    boolean enabled = GuardBase.enabled;
    ConfigFetcher core = AgentCore.instance;
    return core.getEventData();
  }
}
