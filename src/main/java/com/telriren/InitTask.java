/*
 * Builds a set of device, environment and integrity collectors on whatever thread runs this task,
 * working through one fixed sequence against a single shared SystemServices instance. Each step
 * builds a collector from the shared context, config or system managers. It then either stores the
 * collector, wrapped, in a named registry field or passes it to the registry's add method. Config
 * flags decide which optional steps run, and two native calls receive the context, the config uid
 * and the app id and key. A CountDownLatch is counted down once midway and once at the end, and
 * any Throwable stops the sequence and is only logged.
 */
package com.telriren;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.telriren.android.shell.common.HelperJNI;

import java.util.HashMap;
import java.util.concurrent.CountDownLatch;

/**
 * Instances hold only the four final references, so every result of run lands in the shared
 * registry rather than in this object.
 */
public final class InitTask implements Runnable {

    /**
     * Shared with other code: run writes into its registry and reads its context, config and
     * managers, so the registry is mutated from the thread that runs this task.
     */
    public final SystemServices services;
    /**
     * Counted down twice by run. A latch created with count 1 reaches zero after the first batch
     * of collectors, and one created with count 2 reaches zero only after the full sequence
     * finishes.
     */
    public final CountDownLatch latch;
    /**
     * Used, together with appKey, only in the two native calls, nested there as a two-element
     * Object array inside the argument array.
     */
    public final String appId;
    public final String appKey;

    /**
     * Stores the references without checks; a null services or latch shows up only inside run,
     * where the resulting exception is caught and logged.
     */
    public InitTask(SystemServices services, String appId, String appKey, CountDownLatch latch) {
        this.services = services;
        this.appId = appId;
        this.appKey = appKey;
        this.latch = latch;
    }

    @Override
    public final void run() {
        try {
            Checkpoint.mark(160);
            // App info and system info collectors are built only when their config flags are set;
            // otherwise this task leaves those registry fields unassigned.
            if (services.config.appInfoEnabled) {
                this.services.registry.appInfo = Registry.wrap(
                        new AppInfoCollector(this.services.context));
            }
            Checkpoint.mark(170);
            if (services.config.sysInfoEnabled) {
                this.services.registry.sysInfo = Registry.wrap(
                        new SysInfoCollector(this.services.context));
            }
            Checkpoint.mark(180);
            // Device and environment collectors are built on every run, with no config flag.
            this.services.registry.deviceInfo = Registry.wrap(
                    new DeviceInfoCollector(this.services.context));
            Checkpoint.mark(190);
            this.services.registry.envInfo = Registry.wrap(
                    new EnvInfoCollector(this.services.context));
            Checkpoint.mark(200);
            // The SIM and Wi-Fi collectors take the shared TelephonyManager and WifiManager and
            // are appended through add rather than stored in a named field.
            if (this.services.config.simEnabled)
                this.services.registry.add(new SimInfoCollector(this.services.context, this.services.telephonyManager));
            Checkpoint.mark(210);
            if (this.services.config.wifiEnabled)
                this.services.registry.add(new WifiInfoCollector(this.services.context, this.services.wifiManager));
            Checkpoint.mark(220);
            // This collector is built from the config object itself, not from the context.
            this.services.registry.configInfo = Registry.wrap(new ConfigInfoCollector(this.services.config));
            Checkpoint.mark(230);
            this.services.registry.keyStore = Registry.wrap(
                    new KeyStoreCollector(SystemServices.getContext(this.services)));
            Checkpoint.mark(240);
            SystemServices.getRegistry(this.services).add(
                    new ContextInfoCollector(SystemServices.getContext(this.services)));
            Checkpoint.mark(250);
            SystemServices.getRegistry(this.services).gpsInfo = Registry.wrap(
                    new GpsInfoCollector(SystemServices.getContext(this.services)));
            Checkpoint.mark(260);
            // Native step with the context, the uid and the app credentials
            HelperJNI.KK₭₭₭kkk₭kK(54,
                    new Object[]{SystemServices.getContext(this.services),
                    Integer.valueOf(SystemServices.getConfig(this.services).uid),
                    new Object[]{appId, appKey}});
            Checkpoint.mark(270);
            SystemServices.getRegistry(this.services).sensors = Registry.wrap(new SensorCollector());
            Checkpoint.mark(280);
            SystemServices.getRegistry(this.services).processMonitor = Registry.wrap(
                    new ProcessMonitor(SystemServices.getContext(this.services), SystemServices.getConfig(this.services)));
            Checkpoint.mark(290);
            SystemServices.getRegistry(this.services).hookDetector = Registry.wrap(
                    new HookDetector(SystemServices.getContext(this.services), SystemServices.getConfig(this.services)));
            Checkpoint.mark(300);
            SystemServices.getRegistry(this.services).fileScanner = Registry.wrap(
                    new FileScanner(SystemServices.getContext(this.services)));
            Checkpoint.mark(310);
            SystemServices.getRegistry(this.services).rootChecker = Registry.wrap(new RootChecker());
            Checkpoint.mark(320);
            SystemServices.getRegistry(this.services).emulatorCheck = Registry.wrap(
                    new EmulatorChecker(SystemServices.getContext(this.services)));
            Checkpoint.mark(330);
            SystemServices.getRegistry(this.services).systemInfoSupplier = Registry.wrap(new SystemInfoSupplier());
            Checkpoint.mark(340);
            // One registry reference is kept in a local for both assignments below; if the
            // returned map lacks key 0 or 1, HashMap.get returns null and that field is set to
            // null.
            Registry splitRegistry = SystemServices.getRegistry(this.services);
            // One collector yields two entries, keyed 0 and 1
            HashMap rMaps = Registry.wrap(
                    new DualInfoCollector(SystemServices.getContext(this.services)), 2);
            splitRegistry.mapA = (InfoEntry) rMaps.get(0);
            splitRegistry.mapB = (InfoEntry) rMaps.get(1);
            Checkpoint.mark(350);
            SystemServices.getRegistry(this.services).sensorInfo = Registry.wrap(new SensorInfoCollector());
            Checkpoint.mark(360);
            SystemServices.getRegistry(this.services).networkInfo = Registry.wrap(
                    new NetworkInfoCollector(SystemServices.getContext(this.services)));
            Checkpoint.mark(370);
            // Receives all three shared managers (Wi-Fi, connectivity and telephony), unlike the
            // single-manager collectors above.
            SystemServices.getRegistry(this.services).networkDetector = Registry.wrap(
                    new NetworkDetector(SystemServices.getContext(this.services), this.services.wifiManager,
                            this.services.connectivityManager, this.services.telephonyManager));
            Checkpoint.mark(380);
            SystemServices.getRegistry(this.services).procInfo = Registry.wrap(
                    new ProcInfoCollector(SystemServices.getContext(this.services)));
            Checkpoint.mark(390);
            SystemServices.getRegistry(this.services).add(new AppConfigCollector(
                    SystemServices.getContext(this.services), SystemServices.getConfig(this.services)));
            Checkpoint.mark(400);
            // The keyStoreEnabled flag chooses between adding a ClassInfo built from the context
            // and calling add with no argument, so the registry gets an add call on both paths.
            if (SystemServices.getConfig(this.services).keyStoreEnabled) {
                SystemServices.getRegistry(this.services).add(
                        ClassInfo.create(SystemServices.getContext(this.services)
                        ));
            } else {
                SystemServices.getRegistry(this.services).add();
            }
            Checkpoint.mark(410);
            // The fileScanEnabled flag gates both this PackageInfo entry and the HookInfo entry
            // further down.
            if (SystemServices.getConfig(this.services).fileScanEnabled) {
                SystemServices.getRegistry(this.services).add(
                        PackageInfo.create(SystemServices.getContext(this.services)
                        ));
            }
            Checkpoint.mark(420);
            SystemServices.getRegistry(this.services).add(
                    DexInfo.create(SystemServices.getContext(this.services)
                    ));
            Checkpoint.mark(430);
            SystemServices.getRegistry(this.services).add(
                    LibInfo.create());
            Checkpoint.mark(440);
            SystemServices.getRegistry(this.services).add(
                    ThreadInfo.create(SystemServices.getContext(this.services)
                    ));
            Checkpoint.mark(450);
            SystemServices.getRegistry(this.services).add(
                    CpuInfo.create());
            Checkpoint.mark(460);
            SystemServices.getRegistry(this.services).add(
                    PropertyInfo.create());
            Checkpoint.mark(470);
            SystemServices.getRegistry(this.services).add(
                    SignatureInfo.create(SystemServices.getContext(this.services)
                    ));
            Checkpoint.mark(480);
            SystemServices.getRegistry(this.services).add(
                    UidInfo.create(SystemServices.getContext(this.services),
                            this.services.connectivityManager
                    ));
            Checkpoint.mark(490);
            SystemServices.getRegistry(this.services).add(
                    NativeInfo.create(SystemServices.getContext(this.services)
                    ));
            Checkpoint.mark(500);
            // Added only when the config reports the device as rooted; this is the only step that
            // uses the version from SystemServices.
            if (SystemServices.getConfig(this.services).isRooted()) {
                SystemServices.getRegistry(this.services).add(
                        RootInfo.create(SystemServices.getContext(this.services), SystemServices.getVersion(this.services))
                );
            }
            Checkpoint.mark(510);
            SystemServices.getRegistry(this.services).add(
                    MemoryInfo.create());
            Checkpoint.mark(520);
            SystemServices.getRegistry(this.services).add(
                    StackInfo.create());
            Checkpoint.mark(530);
            SystemServices.getRegistry(this.services).add(
                    ClassLoaderInfo.create(SystemServices.getContext(this.services))
            );
            Checkpoint.mark(540);
            SystemServices.getRegistry(this.services).add(
                    BuildInfo.create());
            Checkpoint.mark(550);
            // First release of the latch: everything added up to this point is in the registry
            // before a waiter can resume, while the entries after it may still be in progress when
            // the waiter runs.
            this.latch.countDown();
            Checkpoint.mark(9998);
            // Emulator details are added only when the config reports an emulator.
            if (SystemServices.getConfig(this.services).isEmulator()) {
                SystemServices.getRegistry(this.services).add(
                        EmulatorInfo.create(SystemServices.getContext(this.services)));
            }
            Checkpoint.mark(560);
            SystemServices.getRegistry(this.services).add(
                    RuntimeInfo.create(SystemServices.getContext(this.services)));
            Checkpoint.mark(570);
            SystemServices.getRegistry(this.services).add(
                    AppSignInfo.create(SystemServices.getContext(this.services)));
            Checkpoint.mark(580);
            SystemServices.getRegistry(this.services).add(
                    ResultEntry.create(SystemServices.getContext(this.services)));
            Checkpoint.mark(590);
            SystemServices.getRegistry(this.services).add(ProcessInfo.create());
            Checkpoint.mark(600);
            SystemServices.getRegistry(this.services).add(
                    ProcessDetailInfo.create(SystemServices.getContext(this.services)));
            Checkpoint.mark(610);
            SystemServices.getRegistry(this.services).add(
                    SensorInfo.create(SystemServices.getContext(this.services)));
            Checkpoint.mark(620);
            SystemServices.getRegistry(this.services).add(RuntimeStackInfo.create());
            Checkpoint.mark(630);
            // Uses the same fileScanEnabled flag as the PackageInfo step.
            if (SystemServices.getConfig(this.services).fileScanEnabled) {
                SystemServices.getRegistry(this.services).add(
                        HookInfo.create(SystemServices.getContext(this.services)));
            }
            Checkpoint.mark(640);
            SystemServices.getRegistry(this.services).add(KvInfo.create());
            Checkpoint.mark(650);
            // When the config reports hooking, all five hook entries are added in this order;
            // otherwise none of them are.
            if (SystemServices.getConfig(this.services).isHooked()) {
                SystemServices.getRegistry(this.services).add(HookMethodInfo.create());
                SystemServices.getRegistry(this.services).add(HookLibraryInfo.create());
                SystemServices.getRegistry(this.services).add(HookPortInfo.create());
                SystemServices.getRegistry(this.services).add(HookMapsInfo.create());
                SystemServices.getRegistry(this.services).add(HookStackInfo.create());
            }
            Checkpoint.mark(660);
            SystemServices.getRegistry(this.services).add(
                    ConfigEnvInfo.create(SystemServices.getContext(this.services), SystemServices.getConfig(this.services)));
            Checkpoint.mark(670);
            // The second native call passes the same argument array as the first and differs only
            // in the leading number. It runs after every collector except the debugger and kernel
            // entries.
            HelperJNI.KK₭₭₭kkk₭kK(37,
                    new Object[]{SystemServices.getContext(this.services),
                    Integer.valueOf(SystemServices.getConfig(this.services).uid),
                    new Object[]{appId, appKey}});
            Checkpoint.mark(680);
            // The debugger-state entry is added only when the config reports the app as
            // debuggable.
            if (SystemServices.getConfig(this.services).isDebuggable()) {
                SystemServices.getRegistry(this.services).add(
                        ErrorInfo.create(DebuggerState.create()));
            }
            Checkpoint.mark(690);
            SystemServices.getRegistry(this.services).add(
                    KernelInfo.create(SystemServices.getContext(this.services)));
            Checkpoint.mark(700);
            // Final release of the latch, reached only if no step above threw.
            this.latch.countDown();
            Checkpoint.mark(9999);
        } catch (Throwable th) {
            // Any Throwable, Errors included, stops the sequence at the failing step. It is logged
            // under ErrorReport.TAG and not rethrown, and any countDown calls not yet reached are
            // skipped.
            Logger.log(ErrorReport.TAG, Logger.log(th));
        }
    }
}
