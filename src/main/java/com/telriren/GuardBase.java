package com.telriren;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.telriren.android.shell.common.HelperJNI;

import java.lang.reflect.InvocationHandler;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class GuardBase {
    public final AtomicBoolean started = new AtomicBoolean(false);
    public final AtomicBoolean ready = new AtomicBoolean(false);
    public final AtomicBoolean closed = new AtomicBoolean(false);
    public final AtomicBoolean running = new AtomicBoolean(false);
    public final AtomicBoolean checked = new AtomicBoolean(false);
    public final AtomicBoolean flagged = new AtomicBoolean(false);

    public InitConfig config;
    public InvocationHandler handler;
    public final ConcurrentLinkedQueue pendingErrors;
    public final SystemServices services;

    public GuardBase() {
        this.config = new InitConfig();
        this.pendingErrors = new ConcurrentLinkedQueue();
        this.services = new SystemServices();
    }

    public static volatile boolean nativeLoaded = false;

    static {
        System.currentTimeMillis();
        try {
            System.loadLibrary(decode("530a0b0a0b1c0d1f13060a", 47));
            decode("54041216534c0208464f000d062b2608131010085a57180307481e1e0642474e1d", 32);
            System.currentTimeMillis();
            nativeLoaded = true;
        } catch (Throwable loadError) {
            // fall back to the shell loader when the library can't be loaded directly
            try {
                Context ctx = ContextHolder.getContext();
                String mod = decode("5351505150475644485d51", 116);
                String entry = decode("126e6a6a6c6c6b", 86);
                ShellLoader loader = new ShellLoader();
                if (mod.length() == 0) {
                    throw new IllegalArgumentException(ShellLoader.decode("5450616d7530327b756e6d6d752737642d3b72636273692c3065677e3231632c3b76637a73", 100));
                }
                ShellLoader.decode("517c59555c5b5c5c521c1758555e1f14521d5e0d065b5b", 65);
                loader.load(ctx, mod, entry);
                nativeLoaded = true;
                decode("542036327773243f686b2429220f022c3734342c7e733c27236c3a3a2266636a39", 4);
                System.currentTimeMillis();
            } catch (Throwable fallbackError) {
                nativeLoaded = false;
                decode("4b2b262d6c7b34676d3f2835357a6d77", 11);
                loadError.toString();
                Logger.log(ErrorReport.INIT_FAILED, loadError.getMessage());
            }
        }
    }

    public static String decode(String hex, int key) {
        try {
            int len = hex.length() / 2;
            char[] chars = hex.toCharArray();
            byte[] bytes = new byte[len];
            for (int n = 0; n < len; n++) {
                int pos = n * 2;
                // Only lowercase hex digits are recognised. An uppercase digit gives -1 from
                // indexOf and yields a wrong byte without throwing. With an odd length, the last
                // character is ignored.
                int high = "0123456789abcdef".indexOf(chars[pos]) << 4;
                bytes[n] = (byte) ("0123456789abcdef".indexOf(chars[pos + 1]) | high);
            }
            // The mask comes from the key, but the first byte uses a fixed 0x27 instead, so the
            // key only affects bytes after the first.
            byte mask = (byte) (key ^ 0x23);
            byte prev = (byte) (bytes[0] ^ 0x27);
            bytes[0] = prev;
            // each byte is chained with the previous decoded one
            for (int n = 1; n < len; n++) {
                // Each output byte depends on the previous decoded byte, so one wrong input pair
                // corrupts every byte after it.
                prev = (byte) (prev ^ bytes[n] ^ mask);
                bytes[n] = prev;
            }
            return new String(bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Without a context or application info, this reports not debuggable.
     */
    public boolean isDebuggable() {
        Context ctx = ContextHolder.getContext();
        if (ctx != null) {
            ApplicationInfo ai = ctx.getApplicationInfo();
            if (ai != null) {
                if ((ai.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
                    return true;
            }
        }
        return false;
    }

    /** 核对配置; 有问题返回 ErrorReport, 否则返回 null */
    public abstract Object checkState();

    /** 解析参数并构建 InitConfig; 校验失败时若可调试则 reportError 并抛 IllegalArgumentException */
    public boolean start(Map params, int kind) {
        // nativeLoaded is only set by the static initializer, so once loading has failed every
        // call throws here, before running is touched.
        if (!nativeLoaded) {
            reportError(ErrorReport.INIT_FAILED);
            throw new IllegalArgumentException(
                    decode("6b69444f0e441756050c4d424f434b02461a56434e585c0f0941474c4201441756050c454f430f0350190b584a5c424544434b0e1851444556525f1d", 105));
        }
        // running is never reset. Any second call returns false, even when the first call failed
        // checkState or its check threw.
        if (!running.compareAndSet(false, true))
            return false;
        started.set(true);
        Context ctx = ContextHolder.getContext();
        InitConfig cfg = new InitConfig();
        // copy params into cfg
        Object _v; String v;
        // A missing value or one of the wrong type becomes "" for strings and 0 for integers, and
        // the checks below then apply to those defaults.
        _v = params.get(InitConfig.decode("2144465344427869595e54", 105)); cfg.appId = (_v instanceof String) ? (String)_v : "";
        _v = params.get(InitConfig.decode("325a4c4d4c505d", 106)); cfg.channel = (_v instanceof String) ? (String)_v : "";
        _v = params.get(InitConfig.decode("300819362d1705", 37)); cfg.token = (_v instanceof String) ? (String)_v : "";
        _v = params.get(InitConfig.decode("2155445c5b405456", 117)); v = (_v instanceof String) ? (String)_v : "";
        if (InitConfig.decode("21514052", 124).equals(v)) {
            cfg.kind = InitConfig.decode("2139283a", 20);
            RemoteConfig.mode = RemoteConfig.decode("566b524c7b697377615b4f716072", 45);
        }
        KindTag.value = (kind == 1) ? KindTag.decode("226b", 45) : "";
        _v = params.get(InitConfig.decode("326b7b7a667f4f577a63", 65)); cfg.primaryUrl = (_v instanceof String) ? (String)_v : "";
        _v = params.get(InitConfig.decode("35040d030708", 51)); cfg.backupUrl = (_v instanceof String) ? (String)_v : "";
        _v = params.get(InitConfig.decode("304b5a756b555652", 102)); cfg.deviceId = (_v instanceof String) ? (String)_v : "";
        _v = params.get(InitConfig.decode("327a787e717a78", 77)); cfg.region = (_v instanceof String) ? (String)_v : "";
        _v = params.get(InitConfig.decode("32424d4e474859657d475d5d47", 114));
        v = (_v instanceof String) ? (String)_v : "";
        if (InitConfig.decode("1d", 62).equals(v)) { cfg.method = 0; }
        else if (InitConfig.decode("1c", 117).equals(v)) { cfg.method = 1; }
        else if (InitConfig.decode("19", 49).equals(v)) { cfg.method = 2; }
        int timeout = 0;
        _v = params.get(InitConfig.decode("392d31351e1a2c35390b012b30", 13)); timeout = (_v instanceof Integer) ? (Integer)_v : 0;
        // Only 2000 to 20000 ms is accepted. Anything else, including a missing value, falls back
        // by kind: 1000 with kind 0 gives 15000, and with kind 1 gives 10000.
        if (timeout >= 2000 && timeout <= 20000) { cfg.timeout = timeout; }
        else if (kind == 0) { cfg.timeout = 15000; }
        else { cfg.timeout = 10000; }
        int bufferSize = 0;
        _v = params.get(InitConfig.decode("330e0d0208090d1727320c190b1a131f", 60)); bufferSize = (_v instanceof Integer) ? (Integer)_v : 0;
        // This is a floor, not a default: 0 or 4000 becomes 5120, and 8192 stays 8192.
        cfg.bufferSize = Math.max(bufferSize, 5120);
        // retryDelay is only touched when the key is present. It is then clamped to 500..1500, so
        // 200 becomes 500 and 3000 becomes 1500.
        if (params.containsKey(InitConfig.decode("267c62774141776e62", 86))) {
            int rd = 0;
            _v = params.get(InitConfig.decode("26504e5b6d6d5b424e", 122)); rd = (_v instanceof Integer) ? (Integer)_v : 0;
            cfg.retryDelay = (rd >= 500) ? ((rd > 1500) ? 1500 : rd) : 500;
        }
        int flags = 0;
        _v = params.get(InitConfig.decode("3e011a03181f2f2c120c06", 34)); flags = (_v instanceof Integer) ? (Integer)_v : 0;
        // Only the bits tested below get their own field. Any other bit survives only in
        // cfg.flags.
        cfg.flags = flags;
        cfg.flag1 = (flags & 0x1) != 0;
        cfg.flag2 = (flags & 0x2) != 0;
        cfg.flag8 = (flags & 0x8) != 0;
        cfg.flag20 = (flags & 0x20) != 0;
        cfg.flag40 = (flags & 0x40) != 0;
        cfg.flag100 = (flags & 0x100) != 0;
        cfg.flag200 = (flags & 0x200) != 0;
        cfg.flag800 = (flags & 0x800) != 0;
        cfg.flag4 = (flags & 0x4) != 0;
        cfg.flag2000 = (flags & 0x2000) != 0;
        cfg.flag4000 = (flags & 0x4000) != 0;
        cfg.flag8000 = (flags & 0x8000) != 0;
        cfg.flag10000 = (flags & 0x10000) != 0;
        cfg.flag40000 = (flags & 0x40000) != 0;
        cfg.flag200000 = (flags & 0x200000) != 0;
        _v = params.get(InitConfig.decode("322131302c3505053f2137253135", 11)); cfg.extraInfo = (_v instanceof String) ? (String)_v : "";
        if (cfg.isDirect()) {
            // primaryUrl wins in direct mode. If both URLs are empty, resolvedUrl keeps whatever
            // InitConfig starts with.
            if (!TextUtils.isEmpty(cfg.primaryUrl)) {
                cfg.resolvedUrl = cfg.primaryUrl;
            } else if (!TextUtils.isEmpty(cfg.backupUrl)) {
                if (!TextUtils.isEmpty(cfg.token))
                    cfg.resolvedUrl = cfg.backupUrl + InitConfig.decode("7e4302071b100b00465449", 49);
                else
                    cfg.resolvedUrl = cfg.backupUrl + InitConfig.decode("7e5110150902191248737808401d0216101a16545b06031e", 35);
            }
        } else {
            cfg.resolvedUrl = InitConfig.baseUrl(cfg.backupUrl, kind, cfg.channel) +
                    ((kind == 1) ? InitConfig.decode("7e09484d515a414a0c18455a4e48424e0d1e00", 123)
                                 : InitConfig.decode("7e5f1e1b070c171c5a4856", 45));
            cfg.builtUrl = InitConfig.baseUrl(cfg.backupUrl, kind, cfg.channel) + InitConfig.decode("7e3e72707666702c2937", 76);
        }
        // This runs after the flags are parsed, so these overrides beat whatever bits the caller
        // passed.
        if (InitConfig.decode("22465446", 104).equals(cfg.kind) && !TextUtils.isEmpty(cfg.channel)) {
            if (InitConfig.decode("126a", 91).equals(cfg.channel)) {
                cfg.flag4000 = false;
                cfg.flagExtra = false;
            } else {
                cfg.flag8000 = false;
            }
        }
        config = cfg;
        // checkState takes no arguments, so config must already hold the new cfg when it runs.
        Object err = checkState();
        if (err != null) {
            // When the app is not debuggable, a failed check returns quietly and config keeps the
            // rejected cfg. Only the debuggable path clears it and throws.
            if (!isDebuggable())
                return false;
            ErrorReport report = (ErrorReport) err;
            reportError(report);
            config = new InitConfig();   // 清空缓存的配置
            throw new IllegalArgumentException(report.message);
        }
        SystemServices svc = this.services;
        InitConfig ic = config;
        // The context and managers are filled only when still null, so a later call keeps the ones
        // from the first successful call.
        if (svc.context == null) svc.context = ctx;
        if (svc.initConfig != ic) svc.initConfig = ic;
        // A throwable here is swallowed. Any manager not yet fetched stays null, and the registry
        // providers keep their old config.
        try {
            if (svc.telephony == null)
                svc.telephony = (TelephonyManager) svc.context.getSystemService(SystemServices.decode("640c13151f", 57));
            if (svc.wifi == null)
                svc.wifi = (WifiManager) svc.context.getSystemService(SystemServices.decode("63495858", 122));
            if (svc.activity == null)
                svc.activity = (ActivityManager) svc.context.getSystemService(SystemServices.decode("7522373d3f3f3d2d", 13));
            if (svc.window == null)
                svc.window = (WindowManager) svc.context.getSystemService(SystemServices.decode("631e070a0b18", 45));
            if (svc.connectivity == null)
                svc.connectivity = (ConnectivityManager) svc.context.getSystemService(SystemServices.decode("77575a5b505d4c4644444656", 118));
            ModuleRegistry registry = RegistryHolder.registry;
            InitConfig cfg2 = svc.initConfig;
            for (Map.Entry e : (Set<Map.Entry>) registry.providers.entrySet()) {
                ModuleRef mr = (ModuleRef) e.getValue();
                if (mr != null)
                    mr.config = cfg2;
            }
        } catch (Throwable ignored) {
        }
        Log.i(decode("7338333d233f3f", 11), decode("73730730746c282f606d662730657563657563", 64));
        return true;
    }

    /**
     * Clearing the log first means entries from an earlier attempt never mix with this one.
     */
    public final boolean initReady(InitConfig ic, long startTime) {
        try {
            Logger.entries.clear();
            return doInit(ic, startTime);
        } catch (Throwable e) {
            if(e.getStackTrace().length > 0 && e.getStackTrace()[0] != null) {
                // Only the top frame's line number is appended, and only when a stack trace
                // exists.
                Logger.log(ErrorReport.RUNTIME_ERROR, e.getMessage() + decode("0b7a3f3d3165", 25) + e.getStackTrace()[0].getLineNumber());
            } else {
                Logger.log(ErrorReport.RUNTIME_ERROR, e.getMessage());
            }
            decode("64113e337f7a34342e7d29", 16);
            Logger.fromThrowable(e).toString();
            return false;
        }
    }

    /**
     * This does nothing without a handler or a report. The proxy and method arguments are always
     * null, and any failure of the handler is discarded.
     */
    public final void reportError(ErrorReport report) {
        InvocationHandler h = this.handler;
        if (h != null && report != null) {
            try {
                h.invoke(null, null,
                        new Object[]{decode("48566b6041514e4f", 116), report.code, report.message});
            } catch (Throwable ignored) {
            }
        }
    }

    public final boolean doInit(InitConfig ic, long base) {
        Context ctx = ContextHolder.getContext();
        boolean igMode = ic.flag200;
        boolean signal = true;
        if (igMode) {
            ModuleRef igRef = ModuleRegistry.lookup(decode("44454b0a134f4e4f4e59484f4353534f48090646435f544f4403145f4254555415001749010117495f0149015f5f01175f0101674554", 106));
            if (igRef instanceof UploadTask) {
                ((UploadTask) igRef).invoke(UploadTask.decode("0a39", 98), new Object[]{ctx});
            }
        }

        decode("445b54575e51406a705f5e4a485b424a5156190450424451", 116);
        // The wait below succeeds only if this count reaches zero within 5000 ms. If execute
        // throws, the wait runs out instead.
        CountDownLatch latch = new CountDownLatch(2);
        SystemServices svc = this.services;
        boolean initOk;
        try {
            InitConfig cfg = svc.initConfig;
            String appId = cfg.appId;
            String url = cfg.resolvedUrl;
            Checkpoint.mark(0);
            HelperJNI.KK₭₭₭kkk₭kK(7, new Object[]{svc.context, SystemServices.decode("217c78787e7e79", 74)});
            IdProbe.probe();

            InitTask netInit = new InitTask(svc, appId, url, latch);
            int poolSize = ExecutorHolder.poolSize;
            try {
                TaskExecutor.executorHolder.executor.execute(netInit);
            } catch (Throwable ignored) {
            }
            SystemServices.decode("6015141514031215190909151222241a1c191b1a044c1300cb550b4e492f755b29625b084f7d137d610e704a2f76513f", 62);
            Checkpoint.mark(10);

            Registry registry = svc.registry;
            MapSource mapSource = new MapSource();
            HashMap mapEntries = Registry.toMap(mapSource, 2);
            registry.primary = (RegistryEntry) mapEntries.get(0);
            registry.secondary = (RegistryEntry) mapEntries.get(1);
            Checkpoint.mark(20);
            Telemetry telemetry = new Telemetry(svc.context, svc.initConfig);
            svc.registry.telemetry = Registry.wrap(telemetry);
            Checkpoint.mark(30);
            DeviceInfo deviceInfo = new DeviceInfo(svc.context);
            svc.registry.deviceInfo = Registry.wrap(deviceInfo);
            Checkpoint.mark(40);
            svc.registry.register(new ConfigSource(svc.context, svc.initConfig));
            Checkpoint.mark(50);
            HelperJNI.KK₭₭₭kkk₭kK(50, new Object[]{svc.context, Integer.valueOf(svc.initConfig.flags), new Object[]{appId, url}});
            Checkpoint.mark(60);
            svc.registry.register(new StateSource());
            Checkpoint.mark(70);
            Registry netRegistry = svc.registry;
            TelemetrySource telSrc = new TelemetrySource();
            HashMap netEntries = Registry.toMap(telSrc, 2);
            netRegistry.netPrimary = Registry.wrapValue((RegistryEntry) netEntries.get(0));
            netRegistry.netSecondary = Registry.wrapValue((RegistryEntry) netEntries.get(1));
            Checkpoint.mark(80);
            WindowManager sysWin = svc.window;
            svc.registry.register(new WindowSource(sysWin));
            Checkpoint.mark(90);
            Registry sensorRegistry = svc.registry;
            ActivitySource actSrc = new ActivitySource(svc.context, svc.activity);
            HashMap sensorEntries = Registry.toMap(actSrc, 2);
            sensorRegistry.sensorPrimary = Registry.wrapValue((RegistryEntry) sensorEntries.get(0));
            sensorRegistry.sensorSecondary = Registry.wrapValue((RegistryEntry) sensorEntries.get(1));
            Checkpoint.mark(100);

            if (svc.initConfig.flag8000) {
                SystemServices.decode("7b5d5b5e17105f50535a55444e545a", 126);
                StartupTimer startupTimer = StartupTimer.getInstance();
                Context timerCtx = svc.context;
                // A failure to start the timer is ignored, so it never aborts the rest of the
                // sequence.
                try {
                    startupTimer.startTime = System.currentTimeMillis();
                    startupTimer.start(timerCtx);
                } catch (Exception ignored) {
                }
            }
            Checkpoint.mark(110);
            DeviceState devState = new DeviceState(svc.context);
            svc.registry.deviceState = Registry.wrap(devState);
            Checkpoint.mark(120);
            BatteryInfo battInfo = new BatteryInfo(svc.context);
            svc.registry.batteryInfo = Registry.wrap(battInfo);
            Checkpoint.mark(130);
            NetworkState netState = new NetworkState(svc.initConfig.flag8);
            svc.registry.netState = Registry.wrap(netState);
            Checkpoint.mark(140);
            // The extra text is cut to its first 256 characters before it is stored, and it is
            // skipped entirely when empty.
            String extra = svc.initConfig.extraInfo;
            if (!TextUtils.isEmpty(extra)) {
                String trimmedExtra = extra.length() > 256 ? extra.substring(0, 256) : extra;
                ConfigText cfgText = new ConfigText(trimmedExtra);
                svc.registry.configText = Registry.wrap(cfgText);
            }
            Checkpoint.mark(150);
            SystemServices.decode("60383938392e3f38342424383f0f09373134363729613e2de678266364025876044f762562503e504c235f62164b453c", 19);
            Checkpoint.mark(9997);
            initOk = true;
        } catch (Throwable t) {
            Logger.log(ErrorReport.RUNTIME_ERROR, Logger.fromThrowable(t));
            initOk = false;
        }

        boolean finished = false;
        try {
            finished = latch.await(5000L, TimeUnit.MILLISECONDS);
        } catch (Throwable ignored) {
        }

        if (!finished) {
            Logger.log(ErrorReport.RUNTIME_ERROR, decode("6456797a737c6d2e0e477e7270607b20", 89));
        }

        // Time info is recorded whether or not the steps and the wait succeeded.
        Registry timeRegistry = this.services.registry;
        TimeInfo timeInfo = new TimeInfo(base);
        timeRegistry.timeInfo = Registry.wrap(timeInfo);

        decode("443d32313837260c1639382c2e3d242c37307f743a3b7562372731372731", 18);
        // Direct mode ignores the latch result. Otherwise both the local steps and the wait must
        // succeed for the result to be true.
        if (config.isDirect()) {
            signal = initOk;
        } else if (!initOk || !finished) {
            signal = false;
        }

        // The second module call brackets the first, and runs even when initialization failed.
        if (igMode) {
            ModuleRef igDone = ModuleRegistry.lookup(decode("444e400118444544455243444858584443020d4d48545f444f081f54495f5e5f1e0b1c420a0a1c42540a420a54540a1c540a0a6c4e5f", 97));
            if (igDone != null && igDone instanceof UploadTask) {
                ((UploadTask) igDone).invoke(UploadTask.decode("0a03", 89), new Object[]{ctx});
            }
        }

        return signal;
    }
}
