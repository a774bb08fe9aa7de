/*
 * Default engine options whose loading and error drawables come from the application's resources;
 * every other setting keeps the values in ImageLoader.Options.
 */
package com.pritatec.touch.imageload;

import android.graphics.drawable.Drawable;

import com.pritatec.touch.LauncherApplication;
import com.pritatec.touch.R;
import com.pritatec.touch.util.DrawableUtils;

class DefaultOptions extends ImageLoader.Options {

	final ImageLoader loader;
	DefaultOptions(ImageLoader imageLoader,ImageLoader loader){
		// Options is an inner class of ImageLoader, so its constructor must be called on an
		// enclosing instance.
		imageLoader.super();
		this.loader = loader;
	}
	@Override
	protected Drawable loadingDrawable() {
		return DrawableUtils.getDrawable(LauncherApplication.getInstance(), R.drawable.broswer_informationlist_item_bg);
	}

	@Override
	protected Drawable errorDrawable() {
		return DrawableUtils.getDrawable(LauncherApplication.getInstance(), R.drawable.bitmap_loadfail);
	}
}
