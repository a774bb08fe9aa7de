/*
 * Concrete async image view that sets the loading drawable, the error drawable and the loaded
 * bitmap directly as its image, ignoring the load flags passed with the bitmap.
 */
package com.pritatec.touch.imageload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;

public class CommonAsyncImageView extends AsyncImageView {

	public CommonAsyncImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CommonAsyncImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void showLoading(Drawable placeholder) {
		setImageDrawable(placeholder);
	}

	@Override
	public void showError(Drawable error) {
		setImageDrawable(error);
	}

	@Override
	public void showBitmap(Bitmap bitmap, int flags) {
		setImageBitmap(bitmap);
	}

	/**
	 * isAttachedToWindow exists only from API 19; on older versions, having a parent stands in for
	 * it.
	 */
	@Override
	public boolean isAttached() {
		if (Build.VERSION.SDK_INT < 19) {
			return getParent() != null;
		} else {
			return isAttachedToWindow();
		}
	}

	@Override
	public Bitmap postProcess(Bitmap result) {
		return null;
	}
}
