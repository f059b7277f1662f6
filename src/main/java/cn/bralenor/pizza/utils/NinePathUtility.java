/*
 * Builds a NinePatchDrawable from a decoded bitmap, using the stretch data stored in the bitmap
 * and an empty padding rectangle.
 */
package cn.bralenor.pizza.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;

public class NinePathUtility {

	/**
	 * Wraps a bitmap decoded from a .9.png resource in a drawable that stretches as the image says.
	 */
	public static NinePatchDrawable decodeNinePathDrawable(Resources resources, Bitmap bitmap) {
		return new NinePatchDrawable(resources, bitmap, bitmap.getNinePatchChunk(), new Rect(), null);
	}
}
