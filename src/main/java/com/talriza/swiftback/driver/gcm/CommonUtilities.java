package com.talriza.swiftback.driver.gcm;

import android.content.Context;
import android.content.Intent;

/**
 * Push helpers: a received message is broadcast so any screen listening for it can show it.
 */
public final class CommonUtilities {

	/** Action of the broadcast carrying a received push message. */
	public static final String DISPLAY_MESSAGE_ACTION = "com.talriza.swiftback.driver.DISPLAY_MESSAGE";

	/** Intent extra holding the message text. */
	public static final String EXTRA_MESSAGE = "message";

	public static void displayMessage(Context context, String message) {
		Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
		intent.putExtra(EXTRA_MESSAGE, message);
		context.sendBroadcast(intent);
	}
}
