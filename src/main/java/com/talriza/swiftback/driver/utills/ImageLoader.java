package com.talriza.swiftback.driver.utills;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.View;
import android.widget.ProgressBar;

import com.talriza.swiftback.driver.parse.HttpRequester;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads pictures off the main thread and shows them as a view's background. Downloaded files are
 * kept in the app's cache folder and decoded pictures in memory, so a picture is fetched once.
 */
public class ImageLoader {

	private static final String TAG = "ImageLoader";

	// decoded pictures by url and sample size, shared by every loader
	private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return bitmap.getByteCount();
		}
	};

	private final File cacheDir;
	private final Context context;
	private final ExecutorService executorService = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "swiftback-image");
			thread.setDaemon(true);
			return thread;
		}
	});
	private final Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
		this.context = context.getApplicationContext();
		cacheDir = new File(context.getCacheDir(), "images");
		cacheDir.mkdirs();
	}

	/**
	 * Shows the picture at url as the view's background. The progress bar, when given, shows while
	 * it loads. sampleSize scales the picture down by that factor when decoding (a background needs
	 * no full resolution); useMemoryCache keeps the decoded picture in memory for the next call.
	 */
	public void DisplayImageBackground(final String url, final View view,
			final ProgressBar progressBar, final int sampleSize,
			final boolean useMemoryCache) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		final String key = url + "#" + sampleSize;
		Bitmap cached = useMemoryCache ? memoryCache.get(key) : null;
		if (cached != null) {
			setBackground(view, cached);
			return;
		}
		if (progressBar != null) {
			progressBar.setVisibility(View.VISIBLE);
		}
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = getBitmap(url, sampleSize);
				if (bitmap != null && useMemoryCache) {
					memoryCache.put(key, bitmap);
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (progressBar != null) {
							progressBar.setVisibility(View.GONE);
						}
						if (bitmap != null) {
							setBackground(view, bitmap);
						}
					}
				});
			}
		});
	}

	private void setBackground(View view, Bitmap bitmap) {
		view.setBackground(new BitmapDrawable(context.getResources(), bitmap));
	}

	// from the file cache, else downloaded into it
	private Bitmap getBitmap(String url, int sampleSize) {
		File file = new File(cacheDir, String.valueOf(url.hashCode()));
		if (!file.exists()) {
			HttpURLConnection connection = null;
			try {
				connection = (HttpURLConnection) new URL(HttpRequester.serverUrl(url))
						.openConnection();
				connection.setConnectTimeout(30000);
				connection.setReadTimeout(30000);
				connection.setInstanceFollowRedirects(true);
				InputStream in = connection.getInputStream();
				OutputStream out = new FileOutputStream(file);
				try {
					HttpRequester.copy(in, out);
				} finally {
					out.close();
					in.close();
				}
			} catch (Exception e) {
				AppLog.Log(TAG, "download failed " + url + ": " + e);
				file.delete();
				return null;
			} finally {
				if (connection != null) {
					connection.disconnect();
				}
			}
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = Math.max(1, sampleSize);
		return BitmapFactory.decodeFile(file.getPath(), options);
	}
}
