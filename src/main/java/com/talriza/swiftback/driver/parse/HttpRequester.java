package com.talriza.swiftback.driver.parse;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.talriza.swiftback.driver.utills.AppLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Sends one request off the main thread and hands the answer to the listener on the main thread.
 * The map's "url" entry is the address; the other entries are the form fields of a POST, or the
 * request is a GET of the url as written when isGetMethod is true. The listener gets the response
 * body, or null when the server could not be reached or gave no body.
 */
public class HttpRequester {

	private static final String TAG = "HttpRequester";

	/** Java system property with the server base URL (e.g. http://127.0.0.1:8089). */
	public static final String SERVER_PROPERTY = "swiftback.server";

	static final int TIMEOUT = 30000;

	// worker threads never keep the process alive
	static final ThreadFactory DAEMON = new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "swiftback-request");
			thread.setDaemon(true);
			return thread;
		}
	};

	// one request at a time, in the order they are made
	static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(DAEMON);

	private Map<String, String> map;
	private AsyncTaskCompleteListener mAsynclistener;
	private int serviceCode;
	private boolean isGetMethod;

	public HttpRequester(Context context, Map<String, String> map,
			int serviceCode, AsyncTaskCompleteListener asyncTaskCompleteListener) {
		this(context, map, serviceCode, false, asyncTaskCompleteListener);
	}

	public HttpRequester(Context context, Map<String, String> map,
			int serviceCode, boolean isGetMethod,
			AsyncTaskCompleteListener asyncTaskCompleteListener) {
		this.map = map;
		this.serviceCode = serviceCode;
		this.isGetMethod = isGetMethod;
		this.mAsynclistener = asyncTaskCompleteListener;
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				deliver(mAsynclistener, request(), HttpRequester.this.serviceCode);
			}
		});
	}

	private String request() {
		HttpURLConnection connection = null;
		try {
			String url = serverUrl(map.get("url"));
			AppLog.Log(TAG, (isGetMethod ? "GET " : "POST ") + url);
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			if (isGetMethod) {
				connection.setRequestMethod("GET");
			} else {
				byte[] body = formBody(map).getBytes("UTF-8");
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded; charset=UTF-8");
				connection.setFixedLengthStreamingMode(body.length);
				OutputStream out = connection.getOutputStream();
				out.write(body);
				out.close();
			}
			return readResponse(connection);
		} catch (Exception e) {
			AppLog.Log(TAG, "request failed: " + e);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private static String formBody(Map<String, String> map)
			throws UnsupportedEncodingException {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			if ("url".equals(entry.getKey())) {
				continue;
			}
			if (body.length() > 0) {
				body.append('&');
			}
			String value = entry.getValue() == null ? "" : entry.getValue();
			body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(value, "UTF-8"));
		}
		return body.toString();
	}

	/**
	 * The body of the answer, whatever its status; null when there is none.
	 */
	static String readResponse(HttpURLConnection connection) throws IOException {
		int status = connection.getResponseCode();
		InputStream in = status < 400 ? connection.getInputStream()
				: connection.getErrorStream();
		if (in == null) {
			AppLog.Log(TAG, "no body, status " + status);
			return null;
		}
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			copy(in, bytes);
			String response = bytes.toString("UTF-8");
			AppLog.Log(TAG, "status " + status + " response " + response);
			return response;
		} finally {
			in.close();
		}
	}

	public static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}

	/**
	 * Hands the answer to the listener on the main thread.
	 */
	static void deliver(final AsyncTaskCompleteListener listener,
			final String response, final int serviceCode) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onTaskCompleted(response, serviceCode);
				}
			}
		});
	}

	/**
	 * The request URL with its scheme and host (and port) replaced by the server base URL of the
	 * swiftback.server property; the URL as written when the property is unset.
	 */
	public static String serverUrl(String url) {
		String server = System.getProperty(SERVER_PROPERTY);
		if (TextUtils.isEmpty(server) || url == null) {
			return url;
		}
		int schemeEnd = url.indexOf("://");
		if (schemeEnd < 0) {
			return url;
		}
		int pathStart = schemeEnd + 3;
		while (pathStart < url.length() && "/?#".indexOf(url.charAt(pathStart)) < 0) {
			pathStart++;
		}
		String rest = url.substring(pathStart);
		if (server.endsWith("/")) {
			server = server.substring(0, server.length() - 1);
		}
		return server + rest;
	}
}
