/*
 * Contract between the engine and whatever shows an image. The engine reads the size and calls the
 * show methods, while tags keyed by resource ids carry the URL, load flags, display options, disk
 * path and a strong-reference switch.
 */
package com.pritatec.touch.imageload;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public interface ImageTarget {
	/**
	 * 当bitmap加载好之后回调该方法.
	 * child可以在该方法中加入处理网络bitmap的逻辑.
	 * 这里bitmap就是在真正显示出来之前可以最后修饰的机会了;
	 */
	public Bitmap postProcess(Bitmap bitmap);

	/**
	 * A value of 0 means there is no size yet, and ImageLoader.load then defers through
	 * attachRequest.
	 */
	public float getTargetWidth();
	public float getTargetHeight();
	
	/**
	 * 判断当前target是否跟某个页面、Activity、Fragment绑定;
	 * @return 
	 * 		如果返回true,则表示页面、Activity、Fragment正常显示中, target缓存处理正常显示图片；
	 * 		如果返回false,则表示页面、Activity、Fragment已经被释放, 不能显示图片，直接释放处理;
	 */
	public boolean isAttached();

	/**
	 * Returning true means the target keeps the request and will dispatch it later.
	 */
	public boolean attachRequest(ImageLoader.Request request);

	public void showLoading(Drawable loading);
	public void showError(Drawable error);
	public void showBitmap(Bitmap result, int loadFlag);

	public void setTag(int key, Object tag);
	public Object getTag(int key);
}
