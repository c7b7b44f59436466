/*
 * Base for components that know the local device type, which is read at construction from the app
 * manifest meta-data; start and stop are left to subclasses.
 */
package com.braririo.lib.net.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

public abstract class DeviceTypeComponent extends ServiceComponent {
    protected String deviceType;

    public DeviceTypeComponent(Context context, String name) {
        super(context, name);

        readDeviceType(context);
    }

    public abstract void start();

    public abstract void stop();

    private void readDeviceType(Context context) {
        try {
            String packageName = context.getApplicationContext().getPackageName();
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;
            // Falls back to non-robot when the application has no meta-data bundle or the bundle
            // has no deviceType key.
            deviceType = bundle != null ? bundle.getString("deviceType", "non-robot") : "non-robot";

            Log.d(getClass().getSimpleName(), "device type: " + deviceType);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public interface DeviceTypeListener {

    }
}
