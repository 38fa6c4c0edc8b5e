package com.talriza.swiftback.driver.utills;

/**
 * Shared constants and the few flags the screens share while the app runs.
 */
public class AndyConstants {

	// intent extra naming the kind of advance ride opened in FutureAcceptActivity
	public static final String REQUEST_TYPE = "request_type";
	public static final int ALL_REQUEST = 1;
	public static final int CONFORMED_REQUEST = 2;

	// the last page of advance rides RequestActivity loads
	public static int MAXPAGE = 10;

	// which advance-ride list is shown and whether one was opened from it
	public static boolean ISFUTURE = true;
	public static boolean ISINCOMING = false;
	public static boolean ISLISTSELECTED = false;

	public static boolean ISSIGNIN = false;

	// unread chat messages shown on the side menu's chat entry
	public static int unreadMsg = 0;
}
