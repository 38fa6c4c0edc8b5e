/*
 * Builds the whole multipart body in memory, then sends it with a fixed length. The work runs on
 * HttpRequester's shared single-thread EXECUTOR, so uploads and ordinary requests queue together
 * in the order they are made. The answer comes back through HttpRequester.deliver on the main
 * thread. The host can be redirected by HttpRequester.serverUrl, and HttpRequester.readResponse
 * reads the body, so error statuses still deliver their body.
 */
package com.talriza.swiftback.driver.parse;

import android.content.Context;
import android.text.TextUtils;

import com.talriza.swiftback.driver.utills.AppLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

/**
 * Sends a multipart/form-data POST off the main thread and hands the answer to the listener on the
 * main thread, like HttpRequester. The map's "url" entry is the address; its "picture" entry is the
 * path of a local file, sent as a file part (left out when empty); every other entry is a text part.
 */
public class MultiPartRequester {

	private static final String TAG = "MultiPartRequester";
	/**
	 * Multipart header and delimiter lines end in CRLF, as the multipart format requires.
	 */
	private static final String LINE_END = "\r\n";

	private Map<String, String> map;
	private AsyncTaskCompleteListener mAsynclistener;
	private int serviceCode;

	public MultiPartRequester(Context context, Map<String, String> map,
			int serviceCode, AsyncTaskCompleteListener asyncTaskCompleteListener) {
		this.map = map;
		this.serviceCode = serviceCode;
		this.mAsynclistener = asyncTaskCompleteListener;
		HttpRequester.EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				HttpRequester.deliver(mAsynclistener, request(),
						MultiPartRequester.this.serviceCode);
			}
		});
	}

	private String request() {
		HttpURLConnection connection = null;
		try {
			String url = HttpRequester.serverUrl(map.get("url"));
			AppLog.Log(TAG, "POST multipart " + url);
			// The timestamp makes the boundary differ between requests; every part delimiter and
			// the closing line below use this same string.
			String boundary = "----SwiftbackBoundary" + System.currentTimeMillis();
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(HttpRequester.TIMEOUT);
			connection.setReadTimeout(HttpRequester.TIMEOUT);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type",
					"multipart/form-data; boundary=" + boundary);
			// The body is buffered first to learn its exact byte count for
			// setFixedLengthStreamingMode, so the whole picture file is held in memory during the
			// send.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Parts are written in the map's iteration order.
			for (Map.Entry<String, String> entry : map.entrySet()) {
				String key = entry.getKey();
				String value = entry.getValue();
				if ("url".equals(key)) {
					continue;
				}
				// Only the picture key becomes a file part. A missing or unreadable file throws,
				// and the catch below turns that into a null response for the listener.
				if ("picture".equals(key)) {
					if (!TextUtils.isEmpty(value)) {
						writeFilePart(out, boundary, key, new File(value));
					}
					continue;
				}
				write(out, "--" + boundary + LINE_END);
				write(out, "Content-Disposition: form-data; name=\"" + key + "\""
						+ LINE_END);
				write(out, "Content-Type: text/plain; charset=UTF-8" + LINE_END
						+ LINE_END);
				// A null value is sent as an empty part rather than skipped.
				write(out, (value == null ? "" : value) + LINE_END);
			}
			// The boundary followed by two dashes closes the multipart body.
			write(out, "--" + boundary + "--" + LINE_END);
			// Must be called before getOutputStream, which is why the length is set only after the
			// whole body is buffered.
			connection.setFixedLengthStreamingMode(out.size());
			OutputStream body = connection.getOutputStream();
			out.writeTo(body);
			body.close();
			return HttpRequester.readResponse(connection);
		} catch (Exception e) {
			AppLog.Log(TAG, "request failed: " + e);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private static void writeFilePart(OutputStream out, String boundary,
			String name, File file) throws Exception {
		// Guesses the MIME type from the file name's extension, for example photo.jpg gives
		// image/jpeg; an unknown extension falls back to application/octet-stream.
		String type = URLConnection.guessContentTypeFromName(file.getName());
		if (type == null) {
			type = "application/octet-stream";
		}
		write(out, "--" + boundary + LINE_END);
		write(out, "Content-Disposition: form-data; name=\"" + name
				+ "\"; filename=\"" + file.getName() + "\"" + LINE_END);
		write(out, "Content-Type: " + type + LINE_END + LINE_END);
		InputStream in = new FileInputStream(file);
		try {
			HttpRequester.copy(in, out);
		} finally {
			in.close();
		}
		// The CRLF after the file bytes separates them from the next delimiter.
		write(out, LINE_END);
	}

	private static void write(OutputStream out, String text) throws Exception {
		// All headers and text are encoded as UTF-8, matching the charset declared in each text
		// part.
		out.write(text.getBytes("UTF-8"));
	}
}
