/* Stand-in for the Zendesk SDK's DeviceInfo: this device's Android version and model, read from android.os.Build. */
package com.zendesk.sdk.model;

import android.content.Context;
import android.os.Build;

public class DeviceInfo {

    public DeviceInfo(Context context) {
    }

    public String getVersionName() {
        return Build.VERSION.RELEASE;
    }

    public int getVersionCode() {
        return Build.VERSION.SDK_INT;
    }

    public String getModelName() {
        return Build.MODEL;
    }

    public String getModelDeviceName() {
        return Build.DEVICE;
    }

    public String getModelManufacturer() {
        return Build.MANUFACTURER;
    }
}
