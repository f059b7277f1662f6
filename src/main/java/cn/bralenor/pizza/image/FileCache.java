/*
 * Maps each image URL to a file in an "images" folder under the app cache, and deletes all of
 * those files on clear.
 */
package cn.bralenor.pizza.image;

import android.content.Context;

import java.io.File;

/**
 * The images downloaded, kept in the app's cache folder under a name made from their URL.
 */
public class FileCache {

	private final File cacheDir;

	public FileCache(Context context) {
		cacheDir = new File(context.getCacheDir(), "images");
		cacheDir.mkdirs();
	}

	public File getFile(String url) {
		// The name joins the hex hash and the length; for example, a 20-character URL whose
		// hashCode is 255 gives "ff_20".
		return new File(cacheDir, Integer.toHexString(url.hashCode()) + "_" + url.length());
	}

	public void clear() {
		// listFiles gives null when the folder is missing or unreadable, and nothing is deleted
		// then.
		File[] files = cacheDir.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}
}
