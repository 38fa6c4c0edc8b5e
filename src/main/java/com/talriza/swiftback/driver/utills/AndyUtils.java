package com.talriza.swiftback.driver.utills;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.Toast;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

/**
 * Small helpers the screens share: the progress dialog (one at a time), toasts, the network check,
 * e-mail validation, the day-number suffix and the device's IP address.
 */
public class AndyUtils {

	private static ProgressDialog mProgressDialog;

	public static void showCustomProgressDialog(Context context, String title,
			String details, boolean iscancelable) {
		// only one dialog at a time: a new one replaces the one showing
		removeCustomProgressDialog();
		mProgressDialog = new ProgressDialog(context);
		if (!TextUtils.isEmpty(title)) {
			mProgressDialog.setTitle(title);
		}
		mProgressDialog.setMessage(details);
		mProgressDialog.setCancelable(iscancelable);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.show();
	}

	public static void removeCustomProgressDialog() {
		try {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		} catch (IllegalArgumentException e) {
			// the window of a finished activity is already gone
			AppLog.Log("AndyUtils", "dialog already detached: " + e.getMessage());
		}
		mProgressDialog = null;
	}

	public static void showToast(String msg, Context ctx) {
		Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity == null) {
			return false;
		}
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean eMailValidation(String emailstring) {
		return !TextUtils.isEmpty(emailstring)
				&& Patterns.EMAIL_ADDRESS.matcher(emailstring).matches();
	}

	// "st", "nd", "rd" or "th" for a day of the month
	public static String getDayNumberSuffix(int day) {
		if (day >= 11 && day <= 13) {
			return "th";
		}
		switch (day % 10) {
		case 1:
			return "st";
		case 2:
			return "nd";
		case 3:
			return "rd";
		default:
			return "th";
		}
	}

	/**
	 * The first non-loopback address of the device's network interfaces, IPv4 or IPv6 as asked;
	 * an empty string when there is none.
	 */
	public static String getIPAddress(boolean useIPv4) {
		try {
			List<NetworkInterface> interfaces = Collections
					.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface intf : interfaces) {
				List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
				for (InetAddress addr : addrs) {
					if (addr.isLoopbackAddress()) {
						continue;
					}
					String sAddr = addr.getHostAddress();
					boolean isIPv4 = addr instanceof Inet4Address;
					if (useIPv4) {
						if (isIPv4) {
							return sAddr;
						}
					} else if (!isIPv4) {
						// drop the zone suffix (e.g. "%wlan0")
						int delim = sAddr.indexOf('%');
						return delim < 0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
					}
				}
			}
		} catch (Exception e) {
			AppLog.Log("AndyUtils", "getIPAddress: " + e.getMessage());
		}
		return "";
	}
}
