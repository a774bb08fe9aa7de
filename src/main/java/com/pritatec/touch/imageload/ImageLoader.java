package com.pritatec.touch.imageload;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.LruCache;

import com.pritatec.touch.util.FileUtils;

public class ImageLoader {
	public enum UriScheme {
		FILE, RES,
	}
	
	private static ImageLoader instance;

	public static ImageLoader getInstance() {
		if (instance == null) {
			instance = new ImageLoader();
		}

		return instance;
	}
	private final LruCache<String, Bitmap> memoryCache;
	private final ImageEngine engine;
	
	private ImageLoader() {
		ImageLoader.Options options = new DefaultOptions(this,this); 
		memoryCache = new BitmapCache(this,options.maxDecodeBytes);
		engine = new ImageEngine(options, memoryCache);
	}

	public void load(ImageTarget target, String url) {
		// A width of 0 means the target has not been laid out, so size-based keys and sampling
		// cannot be computed yet; if the target declines the request, loading goes ahead anyway.
		if (target.getTargetWidth() == 0) {
			Request request = new Request(target, url);
			if (target.attachRequest(request)) {
				return;
			}
		}
		
		// Clears any request parked earlier, so a later layout does not load an older URL over
		// this one.
		target.attachRequest(null);
		engine.load(target, url);
	}
	
	/***
	 * 根据路径和相应的scheme,构造出uri地址出来,用于图片路径加载;
	 * @param content 
	 * 			指定对应的路径地址,可能是文件路径或者资源路径
	 * @param uriScheme 
	 * 			指定对应的ImageLoader.UriScheme中的一项;
	 * 			如果是文件,那么scheme就是ImageLoader.UriScheme.FILE;
	 * 			如果是资源,那么scheme就是ImageLoader.UriScheme.RES;
	 * @return buildUri
	 */
	public String buildUri(String content, UriScheme uriScheme) {
		StringBuilder sb = new StringBuilder(uriScheme.name());
		sb.append("://");
		sb.append(content);
		return sb.toString();
	}

	public class Request {
		private final ImageTarget target;
		private final String url;

		public Request(ImageTarget target, String url) {
			this.target = target;
			this.url = url;
		}

		/**
		 * Calls the engine directly, skipping the width check in load.
		 */
		public void dispatch() {
			engine.load(target, url);
		}
	}
	
	public abstract class Options {
		public String diskPath = FileUtils.imageCacheDir;
		public int threadCount = 3;

		public DisplayOptions displayOptions = new DisplayOptions();
		/**
		 * Used both as the memory cache limit and as the byte cap in computeBoundsSampleSize.
		 */
		public int maxDecodeBytes = 10 * 1024 * 1024;
		public int sampleBytesLimit = 20 * 1024;
		
		protected abstract Drawable loadingDrawable();
		protected abstract Drawable errorDrawable();
	}
}
