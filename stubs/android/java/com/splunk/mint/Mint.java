/* Stand-in for Splunk Mint (crash reporting): keeps whether a session is open; reports nothing. */
package com.splunk.mint;

import android.content.Context;

public class Mint {

    private static String apiKey;
    private static boolean sessionOpen;

    private Mint() {
    }

    public static void initAndStartSession(Context context, String key) {
        apiKey = key;
        sessionOpen = true;
    }

    public static void startSession(Context context) {
        sessionOpen = true;
    }

    public static void closeSession(Context context) {
        sessionOpen = false;
    }
}
