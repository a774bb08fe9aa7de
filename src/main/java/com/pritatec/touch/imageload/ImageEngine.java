/*
 * Loads images for targets in stages: load checks the memory cache, then a LoadTask goes to the
 * single worker thread, which decodes a local file, a resource or a cached download. When nothing
 * local decodes, the worker hands the task to the download pool. After a download the task returns
 * to the worker to decode, and a finished task is posted to the main thread to show its bitmap or
 * the error drawable. Each hop first calls isStale, which drops the task once its target is
 * collected or now shows another URL. The canvas, paint and matrix are touched only by decode on
 * the worker thread.
 */
package com.pritatec.touch.imageload;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.pritatec.touch.LauncherApplication;
import com.pritatec.touch.R;
import com.pritatec.touch.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

/***
 * 图片显示、加载等相关的操作;
 * 网络链接下载图片的时候在该类中完成;
 * 
 */
public class ImageEngine {

	/**
	 * Shared with ImageLoader; decoded bitmaps are stored under the keys made by buildKey and
	 * keyFor.
	 */
	private final LruCache<String, Bitmap> memoryCache;
	/**
	 * Single thread that runs decodes; its name is what LoadTask.run checks to choose decode over
	 * download.
	 */
	private final WorkerThread workerThread;
	private final Handler mainHandler;
	private final ImageLoader.Options options;
	private final ThreadPoolExecutor executor;

	/**
	 * Reused for every scale and overlay, which relies on decode running only on the one worker
	 * thread.
	 */
	private final Canvas canvas;
	private final Paint paint;
	private final Random random;
	private final Matrix matrix;
	/**
	 * Name of the worker thread, not of the UI thread. LoadTask.run compares against the literal
	 * "t_main", so the two must stay equal.
	 */
	private final String mainThreadName = "t_main";
	private final Resources resources;

	public ImageEngine(ImageLoader.Options options, LruCache<String, Bitmap> memoryCache) {
		mainHandler = new Handler(Looper.getMainLooper());
		paint = new Paint();
		canvas = new Canvas();
		matrix = new Matrix();
		random = new Random();
		workerThread = new WorkerThread(mainThreadName);
		workerThread.start();
		// Download pool of options.threadCount threads; only tasks with nothing to decode locally
		// reach it.
		executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(options.threadCount, new PriorityThreadFactory(this));

		this.memoryCache = memoryCache;
		this.options = options;
		paint.setAntiAlias(true);

		resources = LauncherApplication.getInstance().getResources();
	}

	/***
	 * 加载相关的图片路径;
	 * 
	 * @param url 
	 * 			加载图片的路径地址，包括本地文件路径和网络路径地址;
	 */
	public void load(ImageTarget target, String url) {
		// An empty or null URL shows the error drawable at once and queues nothing.
		if (TextUtils.isEmpty(url)) {
			target.showError(options.errorDrawable());
			return;
		}

		// Stored so that isStale can tell, at each hop, whether the target still wants this URL.
		target.setTag(R.id.asynctask_url_key, url);
		// 先从内存加载图片;
		// 能从内存缓存中拿到Bitmap图片的话,表示该Bitmap前面已经被加载到缓存中,不需要再操作一次;
		int flags = getLoadFlags(target);
		// The first lookup ignores bit 1, so a full-size bitmap already cached is reused even when
		// a reduced one is asked for. For example, flags 5 look up "a.png[@4@]FIT_CENTER100x80".
		String key = buildKey(target, url, flags & ~1);
		Bitmap bitmap = memoryCache.get(key);
		// A second key is tried only when bit 1 is set. keyFor builds it from the first key, so it
		// carries both suffixes, and on a miss it becomes the task's cache key.
		if ((bitmap == null || bitmap.isRecycled()) && (flags & 1) != 0) {
			key = keyFor(target, key);
			bitmap = memoryCache.get(key);
		}

		// 当缓存中没有,则交给工作线程加载;
		if (bitmap == null || bitmap.isRecycled()) {
			// On a miss the loading drawable is shown and the worker takes over; the task caches
			// its result under key.
			target.showLoading(options.loadingDrawable());
			workerThread.enqueue(new LoadTask(target, url, flags, key));
		} else {
			//已经从缓存中拿到Bitmap信息加载,直接显示;
			target.showBitmap(bitmap, 1);
		}
	}

	/**
	 * Key for the target's current flags, bit 1 included.
	 */
	public String keyFor(ImageTarget v, String url) {
		int flags = getLoadFlags(v);
		return buildKey(v, url, flags);
	}

	public String buildKey(ImageTarget v, String url, int flags) {
		String key = url + ("[@" + (flags & ~2) + "@]");
		if ((flags & 4) != 0) {
			int wd = (int) v.getTargetWidth();
			int ht = (int) v.getTargetHeight();
			if (wd != 0 && ht != 0) {
				ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
				DisplayOptions options = (DisplayOptions) v.getTag(R.id.asynctask_load_options);
				if (options != null && options.scaleType != null) {
					scaleType = options.scaleType;
				}
				key += scaleType.name() + wd + "x" + ht;
			}
		}
		return key;
	}

	/**
	 * A missing tag or a null target reads as 0.
	 */
	public int getLoadFlags(ImageTarget v) {
		int flags = 0;
		if (v != null) {
			Integer tag = (Integer) v.getTag(R.id.asynctask_load_param);
			flags = tag == null ? 0 : tag;
		}
		return flags;
	}

	/**
	 * Returns true when the target is gone or its URL tag has changed. Otherwise, on the first
	 * check, it also fills in task.file.
	 */
	public boolean isStale(LoadTask task) {
		ImageTarget target = task.targetRef.get();
		String url = task.url;
		if (target != null && url.equals(target.getTag(R.id.asynctask_url_key))) {
			if (task.file == null) {
				// 判断是否是file文件uri
				String file_key =String.valueOf(ImageLoader.UriScheme.FILE) + "://";
				if (url.startsWith(file_key)) {
					task.allowDownload = false;
					task.file = new File(url.substring(file_key.length()));
				} else {
					// 判断是否是resource资源文件路径uri
					String res_key = String.valueOf(ImageLoader.UriScheme.RES) + "://";
					if (url.startsWith(res_key)) {
						task.allowDownload = false;
						task.file = new File(url.substring(res_key.length()));
					} else {

						// Network URLs map to a file in the disk cache, which download fills if it
						// is missing.
						task.file = diskFile(target, url);
					}
				}
			}
			return false;
		}
		return true;
	}

	/**
	 * Names the cache file with the uppercase hex MD5 of the URL, inside the directory from the
	 * target's disk-path tag or options.diskPath, creating that directory as needed. Returns null
	 * if MD5 is unavailable.
	 */
	public File diskFile(ImageTarget target, String url) {
		String diskPath = (String) target.getTag(R.id.asynctask_disk_path);
		File file = null;
		if (diskPath == null) {
			file = new File(options.diskPath);
		} else {
			file = new File(diskPath);
		}
		if (!file.exists()) {
			file.mkdirs();
		}

		char[] chars = new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
		StringBuilder sb = null;

		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("MD5");
			byte[] bytes = digest.digest(url.getBytes());
			sb = new StringBuilder(bytes.length * 2);
			for (int i = 0; i < bytes.length; i++) {
				// High nibble first, then low nibble, so byte 0x3C gives "3C".
				sb.append(chars[(bytes[i] & 0xf0) >>> 4]);
				sb.append(chars[bytes[i] & 0xf]);
			}
			return new File(file, sb.toString());
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
	}

	/**
	 * Runs on a pool thread. Returns true when the task has gone back to the worker to decode, and
	 * false to have LoadTask.run post it with no result so the error drawable shows.
	 */
	private boolean download(LoadTask task) {
		File file = task.file;
		// Another task may have downloaded the same URL in the meantime, so that file is decoded
		// instead.
		if (file.exists()) {
			workerThread.enqueue(task);
			return true;
		}

		String url = task.url;
		HttpURLConnection connection = null;
		try {
			URL url_ = new URL(url);
			connection = (HttpURLConnection) url_.openConnection();
			connection.setRequestMethod("GET");
			connection.setReadTimeout(10 * 1000);
			connection.setConnectTimeout(5 * 1000);

			int code = connection.getResponseCode();
			if (code >= 200 && code < 300) {
				InputStream stream = connection.getInputStream();

				// Decoding is queued only if the file was written; otherwise false leads to the
				// error drawable.
				boolean result = writeStream(file, stream);
				if (result) {
					workerThread.enqueue(task);
				}

				return result;
			}

			// A non-2xx status returns false too, so the error drawable is shown.
			return false;
		} catch (Exception ex) {
			return false;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * Copies the stream into a randomly named temp file and renames it onto file only when the
	 * copy finished and no other task created file meanwhile; deleting temp afterwards does
	 * nothing once it has been renamed. Also returns true when the copy stopped because file
	 * appeared, since that file can be decoded.
	 */
	private boolean writeStream(File file, InputStream stream) {
		boolean result = false;
		File tempDir = new File(FileUtils.tempDir);
		if (!tempDir.exists()) {
			tempDir.mkdirs();
		}

		// The random part keeps concurrent downloads of one URL from sharing a temp file.
		File temp = new File(tempDir, file.getName() + random.nextInt() + ".tmp");
		FileOutputStream fout = null;
		// 写入过程中目标文件已被其他任务生成时停止写入
		boolean finish = false;
		try {
			fout = new FileOutputStream(temp);
			byte bytes[] = new byte[8192];
			int n;
			while ((n = stream.read(bytes)) != -1) {
				fout.write(bytes, 0, n);
				// Checked after each chunk of up to 8192 bytes; once file exists, the copy stops
				// and the temp file is discarded.
				finish = file.exists();
				if (finish) {
					break;
				}
			}

			result = true;
		} catch (Exception ex) {
		} finally {
			if (fout != null) {
				try {
					fout.flush();
					fout.close();
				} catch (IOException e) {
				}
			}

			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
				}
			}
		}

		if (result && !finish) {
			temp.renameTo(file);
		}

		temp.delete();
		return result;
	}

	/**
	 * Runs on the worker. Returns true when the task needs no posting now (flags changed, a bit-2
	 * request, or a hand-off to download). Returns false when it should be posted with
	 * task.result, where null means an error.
	 */
	private boolean decode(LoadTask task) {
		//先根据定义的requestFlags对target处理
		ImageTarget target = task.targetRef.get();
		int flags = getLoadFlags(target);
		// The task is dropped if the target's flags changed since it was queued; flags with bit 2
		// set but not bit 1 also end here without decoding.
		if (flags != task.requestFlags || (flags & 3) == 2) {
			return true;
		}
		// 从target中拿到相应的参数，然后加载bitmap图片显示;
		// 1、判断url是否file还是resource;
		// 2、根据url路径加载相应的bitmap位图;
		Bitmap result = null;
		String url = task.url;
		File file = task.file;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 1;
			if (url.startsWith(ImageLoader.UriScheme.RES + "://")) {
				String path = file.getPath();
				if ((flags & 1) != 0) {
					// Bit 1 gives an inSampleSize of 9, which the decoder rounds down to 8; bit 2
					// of decodedFlags marks the result as reduced.
					options.inSampleSize += 8;
					task.decodedFlags |= 2;
				}

				result = BitmapFactory.decodeResource(resources, Integer.valueOf(path), options);
			} else if (file.exists()) {
				String path = file.getAbsolutePath();
				if ((flags & 1) != 0) {
					// 计算BitmapFactory.Options中的inSampleSize
					computeSampleSize(target, path, options);
					task.decodedFlags |= 2;
				} else {
					// Without bit 1, sampling follows the target size and the maxDecodeBytes cap.
					computeBoundsSampleSize(target, path, options);
				}

				result = BitmapFactory.decodeFile(path, options);
			}

			if (result != null) {
				// Bit 2 only fills the cache: nothing is shown, and the bitmap skips scaling,
				// overlay and postProcess.
				if ((flags & 2) != 0) {
					memoryCache.put(task.cacheKey, result);
					return true;
				}
				// Reduced bitmaps skip scaling and overlay.
				if ((task.decodedFlags & 2) == 0) {
					if ((flags & 4) != 0) {
						result = applyScaleType(target, result);
					}
					if ((flags & 8) != 0) {
						result = applyOverlay(target, result);
					}
				}
			}
		} catch (OutOfMemoryError err) {
			// After an out-of-memory error, result keeps whatever was set before it (null if
			// decoding itself failed), and the steps below act on that.
			Runtime.getRuntime().gc();
		}

		if (result == null) {
			// The first time there is no local image, the task moves to the download pool.
			// allowDownload is cleared so that a second failure ends in the error drawable.
			if (task.allowDownload) {
				task.allowDownload = false;
				executor.submit(task);
				return true;
			}
		} else {
			// A null from postProcess keeps the bitmap as decoded.
			Bitmap postProcess = target.postProcess(result);
			if (postProcess != null) {
				result = postProcess;
			}

			task.result = result;
			return false;
		}

		return false;
	}

	/**
	 * Draws the display options' placeholder over the bitmap. When needed, it first copies the
	 * bitmap into a mutable ARGB_8888 one and recycles the original.
	 */
	private Bitmap applyOverlay(ImageTarget target, Bitmap result) {
		DisplayOptions options = (DisplayOptions) target.getTag(R.id.asynctask_load_options);
		Object placeholder = options.placeholder;
		if (placeholder != null) {
			if (placeholder instanceof Bitmap) {
				if (!result.isMutable()) {
					Bitmap image = result.copy(Bitmap.Config.ARGB_8888, true);
					result.recycle();
					result = image;
				}

				canvas.setBitmap(result);
				Bitmap overlay = (Bitmap) placeholder;

				Rect src = new Rect(0, 0, overlay.getWidth(), overlay.getHeight());
				Rect dst = new Rect(0, 0, result.getWidth(), result.getHeight());

				// The overlay is stretched to cover the whole bitmap, whatever its own size.
				canvas.drawBitmap(overlay, src, dst, paint);
			} else if (placeholder instanceof Integer) {
				if (!result.isMutable()) {
					Bitmap image = result.copy(Bitmap.Config.ARGB_8888, true);
					result.recycle();
					result = image;
				}

				canvas.setBitmap(result);
				int color = (Integer) placeholder;
				// drawColor blends in source-over mode, so a translucent color tints the image and
				// an opaque one hides it.
				canvas.drawColor(color);
			}

			// Detaches the shared canvas so it holds no reference to the returned bitmap.
			canvas.setBitmap(null);
		}

		return result;
	}

	/**
	 * Doubles inSampleSize until a 4-bytes-per-pixel estimate fits sampleBytesLimit. A 400x300
	 * image is 480000 bytes, then 120000 at 2, 30000 at 4 and 7500 at 8, so 8 is used.
	 */
	private void computeSampleSize(ImageTarget target, String path, BitmapFactory.Options option) {
		option.inSampleSize = 1;
		option.inJustDecodeBounds = true;

		BitmapFactory.decodeFile(path, option);

		double originalSize = option.outWidth * option.outHeight * 4;
		double size = originalSize;
		while (size > options.sampleBytesLimit) {
			option.inSampleSize *= 2;
			size = originalSize / (option.inSampleSize * option.inSampleSize);
		}
		option.inJustDecodeBounds = false;
	}

	/**
	 * Renders the bitmap into a new target-sized ARGB_8888 bitmap, placed as an ImageView with
	 * that scale type would place it, and recycles the source. With no target size, the bitmap is
	 * returned unchanged.
	 */
	private Bitmap applyScaleType(ImageTarget target, Bitmap bitmap) {
		float width = target.getTargetWidth();
		float height = target.getTargetHeight();
		if (width != 0 && height != 0) {
			DisplayOptions options = (DisplayOptions) target .getTag(R.id.asynctask_load_options);
			ScaleType scaleType = ScaleType.FIT_CENTER;
			if (options != null && options.scaleType != null) {
				scaleType = options.scaleType;
			}

			float wd = bitmap.getWidth();
			float ht = bitmap.getHeight();
			float dx = width / wd;
			float dy = height / ht;

			matrix.reset();
			if (scaleType == ScaleType.CENTER) {
				matrix.postTranslate((width - wd) / 2, (height - ht) / 2);
			} else if (scaleType == ScaleType.CENTER_CROP) {
				// Fills the target and crops the overflow: 200x100 into 100x100 gives scales 0.5
				// and 1, keeps 1, and shifts the image left by 50.
				float val = Math.max(dx, dy);
				matrix.postScale(val, val);
				matrix.postTranslate((width - wd * val) / 2, (height - ht * val) / 2);
			} else if (scaleType == ScaleType.CENTER_INSIDE) {
				// Like CENTER_CROP, but it fits inside and never enlarges, because the scale is
				// capped at 1.
				float val = Math.min(1, Math.min(dx, dy));
				matrix.postScale(val, val);
				matrix.postTranslate((width - wd * val) / 2, (height - ht * val) / 2);
			} else {
				RectF src = new RectF(0, 0, wd, ht);
				RectF dst = new RectF(0, 0, width, height);
				// MATRIX matches no case, so it is drawn unscaled at the origin with the reset
				// matrix.
				switch (scaleType) {
				case FIT_CENTER:
					matrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
					break;
				case FIT_START:
					matrix.setRectToRect(src, dst, Matrix.ScaleToFit.START);
					break;
				case FIT_END:
					matrix.setRectToRect(src, dst, Matrix.ScaleToFit.END);
					break;
				case FIT_XY:
					matrix.setRectToRect(src, dst, Matrix.ScaleToFit.FILL);
					break;
				}
			}

			Bitmap image = Bitmap.createBitmap((int) width, (int) height, Bitmap.Config.ARGB_8888);
			canvas.setBitmap(image);
			canvas.drawBitmap(bitmap, matrix, paint);
			bitmap.recycle();
			bitmap = image;
		}

		return bitmap;
	}

	/**
	 * 设置BitmapFactory.Options自身的参数;如inSampleSize等
	 */
	private void computeBoundsSampleSize(ImageTarget target, String path, BitmapFactory.Options option) {
		// Without a target size, inSampleSize stays at the 1 set by decode.
		float width = target.getTargetWidth();
		float height = target.getTargetHeight();
		if (width == 0 || height == 0) {
			return;
		}

		option.inSampleSize = 1;
		// 当这个值置为true时,只返回options的长宽度
		// option,我们可以计算出图片显示区域的大小,根据这个大小,可以得到相应的采样率inSampleSize计算值 
		option.inJustDecodeBounds = true;

		BitmapFactory.decodeFile(path, option);
		// BitmapFactory.Options 的两个字段含义如下: 
		// options.outWidth 返回值为原始图片的宽度 
		// options.outHeight 返回值为原始图片的高度 
		int minSample = Math.max(1, Math.min((int) (option.outWidth / width), (int) (option.outHeight / height)));
		double originalSize = option.outWidth * option.outHeight * 4;
		double size = originalSize;
		while (size > options.maxDecodeBytes) {
			option.inSampleSize *= 2;
			size = originalSize / (option.inSampleSize * option.inSampleSize);
		}

		option.inSampleSize = Math.max(minSample, option.inSampleSize);
		option.inJustDecodeBounds = false;
	}

	/**
	 * One request carried across threads: the worker decodes, the pool downloads and the main
	 * thread displays, and each run starts with isStale.
	 */
	final class LoadTask implements Runnable {
		protected final WeakReference<ImageTarget> targetRef;
		protected final String url;
		protected final int requestFlags;
		protected final String cacheKey;
		/**
		 * Set when the target's load-references tag is true, keeping the target reachable while
		 * the task is in flight; otherwise only the weak reference holds it.
		 */
		protected ImageTarget strongTarget;
		protected Bitmap result;
		protected File file;
		/**
		 * Bit 2 is set when the bitmap was decoded reduced; the value is passed to showBitmap.
		 */
		protected int decodedFlags;
		protected boolean allowDownload = true;

		public LoadTask(ImageTarget target, String url, int flags, String cacheKey) {
			this.targetRef = new WeakReference<ImageTarget>(target);
			this.url = url;
			this.requestFlags = flags;
			this.cacheKey = cacheKey;

			Boolean tag = (Boolean) target.getTag(R.id.asynctask_load_references);
			if (tag != null && tag) {
				this.strongTarget = target;
			}
		}

		@Override
		public void run() {
			if (isStale(this)) {
				return;
			}

			final Thread thread = Thread.currentThread();
			// On the main thread, the result is shown only if the target is attached and still has
			// the same flags; a missing or recycled result shows the error drawable.
			if (thread == Looper.getMainLooper().getThread()) {
				ImageTarget target = targetRef.get();
				if (target != null && target.isAttached() && getLoadFlags(target) == this.requestFlags) {
					if (result == null || result.isRecycled()) {
						target.showError(options.errorDrawable());
					} else {
						target.showBitmap(result, decodedFlags);
					}
				}

				// Cleared so the task holds no bitmap or file after display.
				file = null;
				result = null;
			} else {
				boolean decoded;
				// The thread's name, not its identity, sends the task to decode or to download.
				if ("t_main".equals(thread.getName())) {
					decoded = !decode(this);
				} else {
					decoded = !download(this);
				}

				// Only tasks that need display are cached and posted here; the others were
				// requeued, handed on or dropped.
				if (decoded) {
					if (result != null) {
						memoryCache.put(cacheKey, result);
					}

					mainHandler.post(this);
				}
			}
		}
	}
}
