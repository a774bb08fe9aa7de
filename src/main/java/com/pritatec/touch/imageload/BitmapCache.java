/*
 * Memory cache of decoded bitmaps keyed by strings. Its limit counts bytes, not entries, because
 * each entry weighs its row bytes times its height.
 */
package com.pritatec.touch.imageload;

import android.graphics.Bitmap;
import android.util.LruCache;

class BitmapCache extends LruCache<String, Bitmap> {

	final ImageLoader loader;
	BitmapCache(ImageLoader imageLoader,int memLimit) {
		super(memLimit);
		this.loader = imageLoader;
	}

	@Override
	protected int sizeOf(String key, Bitmap bitmap) {
		return bitmapSize(key, bitmap);
	}

	/**
	 * A 100x50 ARGB_8888 bitmap has 400 row bytes, so it weighs 20000.
	 */
	protected int bitmapSize(String key, Bitmap bitmap) {
		return bitmap.getRowBytes() * bitmap.getHeight();
	}
}
