/* Stand-in for the Zendesk SDK's FileUtils: a byte count as a human-readable size (1024-based units). */
package com.zendesk.util;

import java.util.Locale;

public class FileUtils {

    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB", "PB", "EB"};

    private FileUtils() {
    }

    public static String humanReadableFileSize(long bytes) {
        if (bytes < 1024) {
            return bytes + " " + UNITS[0];
        }
        double size = bytes;
        int unit = 0;
        while (size >= 1024 && unit < UNITS.length - 1) {
            size /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", size, UNITS[unit]);
    }
}
