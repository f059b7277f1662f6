package android.common.http;

import android.common.StreamUtility;
import android.common.UrlUtility;
import android.common.log.Logger;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.zip.GZIPInputStream;

/**
 * Sends {@link HttpInvokeItem}s on background threads and answers on the main thread.
 * Invoke mode {@link #MODE_CACHE_THEN_NETWORK} first answers from the cache (or reports a cache miss),
 * then from the network; {@link #MODE_NETWORK} only from the network.
 */
public class HttpInvokeEngine {

	public static final int MODE_CACHE_THEN_NETWORK = 0;
	public static final int MODE_NETWORK = 3;

	private static final String TAG = "HttpInvokeEngine";
	private static final int TIMEOUT_DEFAULT = 20 * 1000;

	private final File cacheDir;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final ExecutorService executor = Executors.newFixedThreadPool(4, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable runnable) {
			Thread thread = new Thread(runnable, TAG);
			thread.setDaemon(true);
			return thread;
		}
	});

	private final String baseUrl;

	/**
	 * @param baseUrl the server root, read at each request through {@link #getBaseUrl()}.
	 * @param cacheDir where answers are kept for mode 0.
	 */
	public HttpInvokeEngine(String baseUrl, File cacheDir) {
		this.baseUrl = baseUrl;
		this.cacheDir = cacheDir;
	}

	/** The server root; subclasses read it from the app's settings at each request. */
	protected String getBaseUrl() {
		return baseUrl;
	}

	/** The token sent with items that need one. */
	protected String getAccessToken() {
		return null;
	}

	/**
	 * @param writeCache whether a successful answer is kept for later mode-0 calls.
	 * @param callback may be null.
	 */
	public void invokeAsync(final HttpInvokeItem item, final int invokeMode, final boolean writeCache,
			final HttpEngineCallback callback) {
		final String url = UrlUtility.combine(getBaseUrl(), item.getRelativeUrl());
		final String token = item.isNeedToken() ? getAccessToken() : null;
		executor.execute(new Runnable() {
			@Override
			public void run() {
				File cacheFile = getCacheFile(item.getMethod() + " " + url + "\n" + item.getRequestBody());
				if (invokeMode == MODE_CACHE_THEN_NETWORK) {
					Object cached = null;
					boolean hit = false;
					if (cacheFile.exists()) {
						try {
							cached = readCache(item, cacheFile);
							hit = true;
						} catch (Exception e) {
							Logger.error(TAG, "Unreadable cache for " + url, e);
						}
					}
					deliver(item, callback, hit, cached, true);
				}
				try {
					String text = request(url, item.getMethod(), item.getRequestBody(), token);
					Object result = item.deserializeResult(text);
					if (writeCache) {
						writeCache(cacheFile, text);
					}
					deliver(item, callback, true, result, false);
				} catch (Exception e) {
					Logger.error(TAG, item.getMethod() + " " + url + " failed", e);
					deliver(item, callback, false, null, false);
				}
			}
		});
	}

	private void deliver(final HttpInvokeItem item, final HttpEngineCallback callback, final boolean success,
			final Object result, final boolean fromCache) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (success) {
					item.setResultObject(result);
				}
				if (callback == null) {
					return;
				}
				if (success) {
					callback.handleSuccess(item, fromCache);
				} else {
					callback.handleFailure(item, fromCache);
				}
			}
		});
	}

	private String request(String url, String method, String body, String token) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(TIMEOUT_DEFAULT);
			connection.setReadTimeout(TIMEOUT_DEFAULT);
			connection.setRequestMethod(method);
			connection.setRequestProperty("Accept-Encoding", "gzip");
			if (token != null) {
				connection.setRequestProperty("Token", token);
			}
			if ("POST".equals(method)) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				OutputStream out = connection.getOutputStream();
				out.write((body == null ? "" : body).getBytes("UTF-8"));
				out.close();
			}
			int status = connection.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				throw new IOException("Http response status code : " + status + " Url : " + url);
			}
			InputStream in = connection.getInputStream();
			if ("gzip".equalsIgnoreCase(connection.getContentEncoding())) {
				in = new GZIPInputStream(in);
			}
			try {
				return StreamUtility.readStream(in);
			} finally {
				in.close();
			}
		} finally {
			connection.disconnect();
		}
	}

	private File getCacheFile(String key) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(key.getBytes("UTF-8"));
			return new File(cacheDir, String.format("%040x", new BigInteger(1, digest)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static Object readCache(HttpInvokeItem item, File file) throws Exception {
		InputStream in = new FileInputStream(file);
		try {
			return item.deserializeResult(StreamUtility.readStream(in));
		} finally {
			in.close();
		}
	}

	private static void writeCache(File file, String text) {
		try {
			file.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(file);
			try {
				out.write(text.getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			Logger.error(TAG, "Cannot keep " + file, e);
		}
	}
}
