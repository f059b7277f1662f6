/*
 * Loads images for ImageViews through three levels: an 8 MB in-memory LruCache keyed by URL and
 * size, files in FileCache, and an HTTP download. DisplayImage records the URL each view wants and
 * answers from memory at once on a hit. On a miss it queues a load on a pool of three threads. The
 * load downloads the file if needed, decodes it with a power-of-two sample size, caches the bitmap
 * and posts show to the main thread. show compares the URL with the view's latest request, so a
 * late result for a reused view is dropped.
 */
package cn.bralenor.pizza.image;

import android.common.log.Logger;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows images from URLs: downloads them on background threads into the {@link FileCache}, keeps the decoded
 * bitmaps in memory, and sets them on the view on the main thread. When a view is asked for another image
 * meanwhile, the last one asked for wins.
 */
public class ImageLoader {

	private static final String TAG = "ImageLoader";

	private final FileCache fileCache;
	/**
	 * Sized in bytes: sizeOf returns each bitmap's byte count, so entries are evicted once their
	 * total passes 8 * 1024 * 1024.
	 */
	private final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	/**
	 * Weak keys let a view that is no longer referenced elsewhere be collected along with its
	 * entry.
	 */
	private final Map<ImageView, String> requested = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final ExecutorService executor = Executors.newFixedThreadPool(3);
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public ImageLoader(FileCache fileCache) {
		this.fileCache = fileCache;
	}

	/**
	 * @param scaleType an {@link ImageScaleType}: FITOUTSIDE covers the view, the others fit inside it.
	 * @param width the size wanted in pixels, 0 when not known yet; the same for height.
	 * @param callback called on the main thread once the image shows; may be null.
	 */
	public void DisplayImage(final String url, int scaleType, final int width, final int height,
			final ImageView imageView, final OnLoadImageCompleted callback) {
		// A null or empty URL, or no view, does nothing: the view keeps its image and the callback
		// is not called.
		if (TextUtils.isEmpty(url) || imageView == null) {
			return;
		}
		imageView.setScaleType(scaleType == ImageScaleType.FITOUTSIDE ? ImageView.ScaleType.CENTER_CROP
				: ImageView.ScaleType.FIT_CENTER);
		// Recorded before any lookup, so even a memory hit replaces an older pending request for
		// this view.
		requested.put(imageView, url);
		// The size is part of the key because one URL decodes to different bitmaps for different
		// targets; for example, "u@100x80" and "u@0x0" are separate entries.
		final String key = url + "@" + width + "x" + height;
		Bitmap cached = memoryCache.get(key);
		if (cached != null) {
			// A hit touches the view directly on the caller's thread, so this path needs the
			// caller to be on the main thread.
			show(url, cached, imageView, callback);
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(url, width, height);
				// A failed load posts nothing, so the callback never runs and the view keeps
				// whatever it showed before.
				if (bitmap == null) {
					return;
				}
				// Cached even when the view has since asked for another URL, so a later request
				// for this one hits memory.
				memoryCache.put(key, bitmap);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						show(url, bitmap, imageView, callback);
					}
				});
			}
		});
	}

	private void show(String url, Bitmap bitmap, ImageView imageView, OnLoadImageCompleted callback) {
		// Drops the result for a view that was asked for another URL in the meantime.
		if (!url.equals(requested.get(imageView))) {
			return;
		}
		imageView.setImageBitmap(bitmap);
		if (callback != null) {
			callback.OnLoadImageCompleted();
		}
	}

	private Bitmap load(String url, int width, int height) {
		File file = fileCache.getFile(url);
		try {
			// Only a missing file is fetched; an existing one is reused without checking its age.
			if (!file.exists()) {
				download(url, file);
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			// This first pass reads only the dimensions, without allocating pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getPath(), options);
			int sampleSize = 1;
			// Doubles the sample size while halving once more still leaves both sides at least the
			// wanted size. For example, 1000x800 wanted at 200x150 gives 2 (500x400), then 4
			// (250x200); 8 would give 125x100, so 4 is used. A width or height of 0 skips scaling.
			while (width > 0 && height > 0 && options.outWidth / (sampleSize * 2) >= width
					&& options.outHeight / (sampleSize * 2) >= height) {
				sampleSize *= 2;
			}
			// A fresh Options object, so inJustDecodeBounds is off for the real decode.
			options = new BitmapFactory.Options();
			options.inSampleSize = sampleSize;
			return BitmapFactory.decodeFile(file.getPath(), options);
		} catch (Exception e) {
			Logger.error(TAG, "Cannot load " + url, e);
			// Any failure deletes the file, so the next request downloads it again instead of
			// reusing a broken copy.
			file.delete();
			return null;
		}
	}

	private static void download(String url, File file) throws Exception {
		// Connect and read each time out after 20 seconds; a status other than 200 throws, and
		// load catches it.
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(20 * 1000);
		connection.setReadTimeout(20 * 1000);
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IllegalStateException("Http response status code : " + connection.getResponseCode());
			}
			// Written to a ".part" file and renamed only after the copy finishes, so the cache
			// name is never given to a half-written download.
			File part = new File(file.getPath() + ".part");
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(part);
			try {
				byte[] buffer = new byte[8192];
				int count;
				while ((count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
				}
			} finally {
				// Both streams are closed even when copying fails; the connection is closed in the
				// outer finally.
				out.close();
				in.close();
			}
			part.renameTo(file);
		} finally {
			connection.disconnect();
		}
	}
}
