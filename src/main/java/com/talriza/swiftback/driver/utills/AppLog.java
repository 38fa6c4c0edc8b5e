package com.talriza.swiftback.driver.utills;

import android.util.Log;

/**
 * The app's logging: every message goes to logcat at debug level under the caller's tag.
 */
public class AppLog {

	public static void Log(String tag, String message) {
		Log.d(tag, message + "");
	}
}
