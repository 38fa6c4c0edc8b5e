/* Stand-in for the Zendesk SDK's MemoryInformation: this device's memory use, read from the ActivityManager. */
package com.zendesk.sdk.model;

import android.app.ActivityManager;
import android.content.Context;

import com.zendesk.util.FileUtils;

public class MemoryInformation {

    private final ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();

    public MemoryInformation(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(memoryInfo);
    }

    public String formatMemoryUsage() {
        long used = memoryInfo.totalMem - memoryInfo.availMem;
        return FileUtils.humanReadableFileSize(used) + " used of "
                + FileUtils.humanReadableFileSize(memoryInfo.totalMem)
                + (memoryInfo.lowMemory ? " (low memory)" : "");
    }
}
