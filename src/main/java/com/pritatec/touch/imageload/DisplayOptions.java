/*
 * Per-target display settings and load flags, both kept in the target's tags so the engine can
 * read them when building keys and decoding.
 */
package com.pritatec.touch.imageload;

import android.widget.ImageView;

import com.pritatec.touch.R;

public class DisplayOptions {
	/**
	 * Sets or clears bits in the flag mask stored under asynctask_load_param, starting from 0 when
	 * none is stored. With 5 stored, clearing 1 leaves 4 and setting 8 gives 13.
	 */
	public static void setLoadFlag(ImageTarget v, int flag, boolean enable) {
		int currentFlags = 0;
		Integer tag = (Integer) v.getTag(R.id.asynctask_load_param);
		if (tag != null) {
			currentFlags = tag;
		}

		int result = enable ? (currentFlags | flag) : (currentFlags & ~flag);
		v.setTag(R.id.asynctask_load_param, result);
	}

	public static void setDisplayOptions(ImageTarget v, DisplayOptions mDisplayOptions) {
		v.setTag(R.id.asynctask_load_options, mDisplayOptions);
	}

	/**
	 * Read by buildKey and applyScaleType, which fall back to FIT_CENTER when it is unset.
	 */
	public ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
	/**
	 * Used when flag 8 is set: a Bitmap is stretched over the whole image and an Integer is drawn
	 * over it as a color; other types are ignored.
	 */
	public Object placeholder;
}
