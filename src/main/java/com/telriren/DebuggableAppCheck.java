package com.telriren;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

public final class DebuggableAppCheck implements AppFlagsSupplier {
    public final Context context;

    public DebuggableAppCheck(Context context) {
        this.context = context;
    }

    public static DebuggableAppCheck create(Context context) {
        return new DebuggableAppCheck(context);
    }

    @Override
    public final Object get() {
        Context context = this.context;
        String[] strings = DeviceInfoCollector.names;
        PackageInfo packageInfo = null;
        try {
            String[] names = IdProbe.names;
            Object result = IdProbe.invoke(names, names[0], new PackageFlagsCallback(context));
            packageInfo = (PackageInfo) result;
        } catch (Throwable throwable) {
            String key = "170211272a0a0711082c31004a";
            final int p1 = (18 << 1);
            DeviceInfoCollector.decode(key, p1);
            Logger.wrap(throwable).toString();
            packageInfo = null;
        }
        boolean isDebug = false;
        // If the lookup failed, packageInfo stays null and the result is false.
        if (packageInfo != null) {
            int flags = packageInfo.applicationInfo.flags;
            if ((flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM
                    || (flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) {
                isDebug = true;
            } else {
                isDebug = false;
            }
        }

        return isDebug;
    }

}
