/*
 * Image view base that holds back a load until layout gives it a size: attachRequest keeps the
 * Request that ImageLoader.load hands over while the width is 0, and onLayout dispatches it once
 * both measured sides are non-zero. The sizes recorded here feed the engine's cache keys, sampling
 * and scaling.
 */
package com.pritatec.touch.imageload;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

public abstract class AsyncImageView extends ImageView implements ImageTarget {
	protected int targetWidth;
	protected int targetHeight;
	private ImageLoader.Request pendingRequest;

	public AsyncImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AsyncImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AsyncImageView(Context context) {
		super(context);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		targetWidth = getMeasuredWidth();
		targetHeight = getMeasuredHeight();

		// A later attachRequest overwrites an earlier one, so only the newest pending URL is
		// loaded. Clearing it after dispatch stops a second layout from loading it again.
		if (pendingRequest != null && targetWidth != 0 && targetHeight != 0) {
			pendingRequest.dispatch();
			pendingRequest = null;
		}

		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	public float getTargetWidth() {
		return targetWidth;
	}

	@Override
	public float getTargetHeight() {
		return targetHeight;
	}

	@Override
	public boolean attachRequest(ImageLoader.Request request) {
		pendingRequest = request;
		return true;
	}

	@Override
	public Bitmap postProcess(Bitmap result) {
		return null;
	}
}
