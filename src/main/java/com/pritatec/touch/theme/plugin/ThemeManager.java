/*
 * Installs, extracts and applies launcher themes, and serves themed images. An installed theme is
 * a theme.zip under FileUtils.themeDir/<package>; loadTheme validates its manifest and unpacks it
 * into the private themeDir on a worker thread, then reports back on the main thread through
 * broadcasts and a ThemeCallback. The workerThread field allows only one load or reset at a time.
 * currentTheme, set from the extracted manifest or from a THEME_CHANGE intent, decides whether
 * getThemeDrawable and its siblings read files from touchDir or fall back to the app's own
 * resources. Observers are notified on the main thread whenever the installed theme list is
 * refreshed.
 */
package com.pritatec.touch.theme.plugin;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;

import com.pritatec.touch.LauncherApplication;
import com.pritatec.touch.R;
import com.pritatec.touch.imageload.ImageLoader;
import com.pritatec.touch.theme.model.ThemeInfo;
import com.pritatec.touch.util.AndroidUtils;
import com.pritatec.touch.util.FileUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class ThemeManager extends Observable implements Runnable {

	final LauncherApplication app = LauncherApplication.getInstance();

	/**
	 * Main-thread handler; used both to notify observers and to run a ThemeLoadTask's second pass.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * 当前主题信息
	 */
	private ThemeEntity currentTheme;

	/**
	 * 主题内各文件存放绝对路径
	 */
	public final String themeDir = app.getDir("theme", Context.MODE_PRIVATE)
			.getAbsolutePath();
	/**
	 * Cleared together with themeDir before every extraction, so a plugin's earlier dex output
	 * never outlives its theme.
	 */
	public final String dexDir = app.getDir("app_ml_dex", Context.MODE_PRIVATE)
			.getAbsolutePath();
	public final String manifestPath = themeDir + "/manifest.xml";
	public final String touchDir = themeDir + "/touch";

	public static final int STATUS_URI_CANT_READ = 400;
	public static final int STATUS_MANIFEST_CANT_READ = 401;
	public static final int STATUS_THEME_APK_EXTRACT_ERROR = 402;
	public static final int STATUS_THEME_APK_TO_LOAD_DO_NOT_HAVE = 403;
	public static final int STATUS_LOAD_STRUCTURED_ERROR = 404;
	public static final int STATUS_THEME_TO_INSTALL_DO_NOT_HAVE = 405;
	public static final int STATUS_THEME_LAUNCHER_VERSION_NOT_MATCH = 406;
	/**
	 * Failures are 4xx values and success is 200; callbacks and loadPlugin report these same
	 * numbers.
	 */
	public static final int STATUS_SUCCESS = 200;

	public final String infoFileName = "info.json";
	public final String previewDirName = "preview";

	public interface ThemeCallback {
		public void onStart();

		public void onError(int code);

		public void onSuccess();

	}

	/**
	 * 解压touch目录下文件时用于异或的值
	 */
	private final int code = 538251780; // 0x20151204

	/**
	 * The constructor already posts an observer notification, so observers may get one on the
	 * first main-loop pass.
	 */
	private ThemeManager() {
		refreshThemeNames();
	}

	/**
	 * Returns the string "null", not a null reference, when no theme is current.
	 */
	public String getPackageName() {
		return currentTheme == null ? "null" : currentTheme.name;
	}

	public boolean hasTheme() {
		return currentTheme != null;
	}

	/**
	 * Resolves against the extracted themeDir, unlike getThemeDirPath, which resolves against the
	 * installed themes root.
	 */
	public File getThemeFile(String pkName) {
		return new File(themeDir, pkName);
	}

	/**
	 * @param imgName
	 *            名字不带后缀
	 */
	public File getThemeImage(String imgName) {
		// Tries .png, then .9.png, then .jpg; the .jpg file is returned even if it is missing, so
		// callers must check exists. For example, "mili_bg" yields touchDir/mili_bg.9.png when
		// only that file is present.
		File file = new File(touchDir, imgName + ".png");
		if (!file.exists()) {
			file = new File(touchDir, imgName + ".9.png");
			if (!file.exists()) {
				file = new File(touchDir, imgName + ".jpg");
			}
		}
		return file;
	}

	public String getThemeDirPath(String packageName) {
		return FileUtils.themeDir + File.separator + packageName;
	}

	public String getThemeFilePath(String packageName, String fileName) {
		return getThemeDirPath(packageName) + File.separator + fileName;
	}

	private static ThemeManager instance;

	public static ThemeManager getInstance() {
		if (instance == null) {
			instance = new ThemeManager();
		}
		return instance;
	}

	/**
	 * Restores the theme left in themeDir at startup. currentTheme changes only when the manifest
	 * parses; the first plugin, if any, is loaded, and its status is ignored.
	 */
	public static void loadCurrentTheme() {
		if (instance == null) {
			instance = new ThemeManager();
		}
		ThemeEntity theme = new ThemeEntity();
		if (instance.parseManifest(theme) == STATUS_SUCCESS) {
			PluginLoader loader = PluginLoader.getInstance();
			loader.reset();
			if (theme.plugins != null) {
				loader.setPluginInfo(theme.plugins.get(0));
				loader.loadPlugin();
			}
			instance.currentTheme = theme;
		}
	}

	private LinkedList<String> themeNames;

	/**
	 * Reloads the names and posts this object to the main handler, where run notifies observers.
	 */
	public synchronized void refreshThemeNames() {
		themeNames = FileUtils.listThemeNames();
		handler.post(this);
	}

	public LinkedList<String> getThemeNames() {
		return themeNames;
	}

	/**
	 * Returns 400 when the manifest is missing or can't be opened, otherwise whatever
	 * parseManifestXml returns.
	 */
	private int parseManifest(ThemeEntity entity) {
		File manifest = new File(manifestPath);

		FileInputStream fis = null;
		if (manifest.exists()) {
			try {
				fis = new FileInputStream(manifest);
				return parseManifestXml(entity, fis);
			} catch (FileNotFoundException e) {
				return STATUS_URI_CANT_READ;
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e1) {
					}
				}
			}
		} else {
			return STATUS_URI_CANT_READ;
		}
	}

	/**
	 * Reads the first zip entry whose name contains manifest.xml anywhere, so
	 * "mytheme/manifest.xml" matches. A missing package directory, an unreadable zip, or no such
	 * entry all give 400.
	 */
	private int parseThemeZip(ThemeEntity entity, String dirname) {
		if (!new File(getThemeDirPath(dirname)).exists()) {
			return STATUS_URI_CANT_READ;
		}

		InputStream is;
		ZipFile zipFile = null;
		try {
			zipFile = new ZipFile(getThemeFilePath(dirname, "theme.zip"));
			for (Enumeration<? extends ZipEntry> entries = zipFile.entries(); entries
					.hasMoreElements();) {
				ZipEntry entry = entries.nextElement();
				if (entry.getName().contains("manifest.xml")) {
					// Read the manifest XML resource
					is = new BufferedInputStream(zipFile.getInputStream(entry));
					int status = parseManifestXml(entity, is);
					is.close();
					return status;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return STATUS_URI_CANT_READ;
		} finally {
			if (zipFile != null) {
				try {
					zipFile.close();
				} catch (IOException e) {
				}
			}
		}
		// 压缩包内没有manifest.xml
		return STATUS_URI_CANT_READ;
	}

	/**
	 * Fills the entity from a pull parse. For text values it advances one event and reads that
	 * text, so the value must be the element's immediate content. Any exception, such as a
	 * non-numeric versionCode, ends the parse with 401, leaving fields already set.
	 */
	private int parseManifestXml(ThemeEntity theme, InputStream is) {
		try {
			PluginInfo plugin = null;
			List<PluginInfo> plugins = null;
			final XmlPullParser parser = android.util.Xml.newPullParser();
			parser.setInput(is, "UTF-8");
			for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser
					.next()) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String tag = parser.getName();
					if (tag.equals("packageName")) {
						parser.next();
						theme.setName(parser.getText());
					} else if (tag.equals("mili_code")) {
						parser.next();
						theme.position = Integer.parseInt(parser.getText());
					} else if (tag.equals("versionCode")) {
						parser.next();
						theme.versionCode = Integer.parseInt(parser.getText());
					} else if (tag.equals("encript")) {
						parser.next();
						theme.builtIn = Boolean.parseBoolean(parser.getText());
					} else if (tag.equals("density")) {
						parser.next();
						theme.downloadCount = Integer.parseInt(parser
								.getText());
					} else if (tag.equals("size")) {
						parser.next();
						theme.sortOrder = Integer.parseInt(parser.getText());
					} else if (tag.equals("color")) {
						parser.next();
						theme.rating = Color.parseColor(parser.getText());
					} else if (tag.equals("float")) {
						// Values for float, Wallpaper and icon_master come from attributes;
						// Wallpaper also reads its text content.
						theme.enabled = Boolean.parseBoolean(parser
								.getAttributeValue(null, "scale"));
					} else if (tag.equals("Wallpaper")) {
						theme.local = Boolean.parseBoolean(parser
								.getAttributeValue(null, "scroll_state"));
						parser.next();
						theme.setLabel(parser.getText());
					} else if (tag.equals("icon_master")) {
						theme.status = Integer.parseInt(parser
								.getAttributeValue(null, "count"));
					} else if (tag.equals("plugin")) {
						if (plugins == null) {
							theme.plugins = plugins = new ArrayList<PluginInfo>();
						}
						plugin = new PluginInfo(theme.name);
						plugin.setPath(parser.getAttributeValue(null, "name"));
					} else if (tag.equals("filter") && plugin != null) {
						plugin.extras.put(parser.getAttributeValue(null,
								"class"), parser.getAttributeValue(null, "entry"));
					}
					break;
				case XmlPullParser.END_TAG:
					// The plugin is appended only at its end tag, after all of its filters have
					// been collected.
					if (parser.getName().equals("plugin")) {
						plugins.add(plugin);
						plugin = null;
					}
					break;
				}
			}
			return STATUS_SUCCESS;
		} catch (Exception e) {
		}
		return STATUS_MANIFEST_CANT_READ;
	}

	/**
	 * Non-null while a load or reset runs; loadTheme and resetTheme silently return while it is
	 * set.
	 */
	Thread workerThread;

	/**
	 * onSuccess fires right away, meaning the request was accepted; the outcome arrives later on
	 * the main thread as onStart or onError. A missing package directory gives onError(400) at
	 * once, with no thread started.
	 */
	public void loadTheme(String pkgPath, ThemeCallback callback, boolean toReset) {
		if (workerThread != null) {
			return;
		}

		if (!new File(getThemeDirPath(pkgPath)).exists()) {
			if (callback != null) {
				callback.onError(STATUS_URI_CANT_READ);
			}
			return;
		}
		if (callback != null) {
			callback.onSuccess();
		}
		workerThread = new Thread(new ThemeLoadTask(pkgPath, callback, toReset));
		workerThread.start();
	}

	/**
	 * One Runnable run twice: first on the worker thread, where it parses and extracts and stores
	 * resultCode, then posted to the main handler, where it broadcasts and calls back. resultCode
	 * is written before the post, so the second pass sees it.
	 */
	final class ThemeLoadTask implements Runnable {
		private final String themePackage;
		private ThemeCallback callback;
		private ThemeEntity themeEntity;
		private int resultCode;
		private boolean resetFlag;

		public ThemeLoadTask(String pkgPath, ThemeCallback callback, boolean toReset) {
			this.themePackage = pkgPath;
			this.callback = callback;
			this.resetFlag = toReset;
		}

		@Override
		public void run() {
			if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
				if (resultCode == STATUS_SUCCESS) {
					Intent usingThemeIntent = new Intent(
							"com.pritatec.touch.action.THEME_CHANGE");
					usingThemeIntent.putExtra("theme_entity",
							themeEntity);
					usingThemeIntent.putExtra("key_reset", resetFlag);
					app.sendBroadcast(usingThemeIntent);
				}
				
				if (callback != null) {
					if (resultCode == STATUS_SUCCESS) {
						callback.onStart(); // 在主线程中回调
					} else {
						callback.onError(resultCode); // 在主线程中回调
					}
				}
				
				// Cleared only here, on the main thread, after the callback, which allows the next
				// request.
				workerThread = null;
			} else {
				Intent todoThemeIntent = new Intent(
						"com.pritatec.touch.action.THEME_PREPARE");
				todoThemeIntent.putExtra("key_reset", resetFlag);
				app.sendBroadcast(todoThemeIntent);
				this.themeEntity = new ThemeEntity();
				int statusCode = parseThemeZip(themeEntity, themePackage);

				if (statusCode == STATUS_SUCCESS) {
					// mili_code is compared with the launcher's version code; for example, 30
					// against an installed 25 yields 406.
					if (themeEntity.position > AndroidUtils.getVersionCode(app)) {
						statusCode = STATUS_THEME_LAUNCHER_VERSION_NOT_MATCH;
					} else if (!String.valueOf(themePackage).equals(themeEntity.name)) {
						statusCode = STATUS_MANIFEST_CANT_READ;
					} else {
						// The encript flag from the manifest decides whether touch files are
						// byte-transformed during extraction.
						statusCode = extractTheme(themePackage, themeEntity.builtIn);
					}
				}
				this.resultCode = statusCode;
				handler.post(this);
			}
		}
	}

	/**
	 * 解压用户主题
	 */
	public int extractTheme(String dirname, boolean enabled) {
		BufferedInputStream bis = null;
		FileOutputStream fos = null;
		try {
			FileUtils.clearDirectory(themeDir);
			FileUtils.clearDirectory(dexDir);
			File destFile;
			ZipFile zipFile = null;
			zipFile = new ZipFile(getThemeFilePath(dirname, "theme.zip"));
			for (Enumeration<? extends ZipEntry> entries = zipFile.entries(); entries
					.hasMoreElements();) {
				ZipEntry entry = entries.nextElement();
				String name = entry.getName();

				// 去掉压缩包内的顶层目录
				String path = name;
				// Strips the top-level directory but keeps the separator: "mytheme/touch/a.png"
				// gives "/touch/a.png", which File treats as a child of themeDir. Entries with no
				// separator are kept as they are.
				if (name.contains(File.separator)) {
					int index = name.indexOf(File.separator);
					path = name.substring(index);
				}
				destFile = new File(themeDir, path);
				if (!isInsideDirectory(new File(themeDir), destFile)) {
					continue;
				}
				if (name.contains("/preview/")) {
					continue;// 跳过preview
				}
				if (entry.isDirectory()) {
					if (!destFile.exists()) {
						destFile.mkdirs();
					}
					continue;
				}

				// Matched against the raw entry name, so only files under a touch/ folder are
				// transformed.
				boolean encodeFile = (enabled && name.contains("touch/"));

				final int BUFFER = 8192;
				bis = new BufferedInputStream(zipFile.getInputStream(entry));
				// Zips may omit directory entries, so parents are created for each file.
				destFile.getParentFile().mkdirs();
				fos = new FileOutputStream(destFile); // 写数据到文件流
				int count;
				byte data[] = new byte[BUFFER];

				while ((count = bis.read(data)) != -1) {
					if (encodeFile) {
						for (int i = 0; i < count; i++) {
							// The compound assignment narrows back to byte, so each byte is XORed
							// with the low eight bits of code.
							data[i] ^= code;
						}
					}
					fos.write(data, 0, count);
				}
				fos.flush();
				fos.close();
				bis.close();
				// Nulled so that the finally block does not close these streams a second time.
				bis = null;
				fos = null;
			}
			zipFile.close();
			return STATUS_SUCCESS;
		} catch (Exception e) {
			e.printStackTrace();
			return STATUS_THEME_APK_EXTRACT_ERROR;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Compares canonical paths, so ".." and symlinks are resolved first. The separator suffix
	 * keeps a sibling such as /x/theme2 from counting as inside /x/theme.
	 */
	private static boolean isInsideDirectory(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		String target = file.getCanonicalPath();
		return target.equals(base) || target.startsWith(base + File.separator);
	}

	/**
	 * Same guard and early onSuccess as loadTheme; the actual work runs in ThemeApplyThread.
	 */
	public void resetTheme(ThemeCallback callback, boolean toReset) {
		if (workerThread != null) {
			return;
		}
		if (callback != null) {
			callback.onSuccess();
		}
		workerThread = new ThemeApplyThread(this, toReset, callback);
		workerThread.start();
	}

	/**
	 * Moves the zip into <package>/theme.zip; a false result from renameTo gives 405.
	 */
	public int installTheme(File themeZip, String pk) {
		new File(getThemeDirPath(pk)).mkdirs();
		return themeZip.renameTo(new File(getThemeFilePath(pk, "theme.zip"))) ? STATUS_SUCCESS
				: STATUS_THEME_TO_INSTALL_DO_NOT_HAVE;
	}

	/**
	 * If the intent has no theme_entity extra, as the THEME_CHANGE from ThemeApplyThread does not,
	 * currentTheme becomes null and hasTheme returns false. The loader is always reset, and the
	 * first plugin is loaded only when ignoreEnc is true and plugins exist.
	 */
	public void applyThemeIntent(Intent themeIntent, boolean ignoreEnc) {
		previousPackage = (currentTheme == null) ? null : currentTheme.name;
		currentTheme = themeIntent.getParcelableExtra("theme_entity");

		PluginLoader loader = PluginLoader.getInstance();
		loader.reset();
		if (ignoreEnc && currentTheme != null && currentTheme.plugins != null && !currentTheme.plugins.isEmpty()) {
			loader.setPluginInfo(currentTheme.plugins.get(0));
			loader.loadPlugin();
		}
	}

	/**
	 * Name of the theme that was current before the last applyThemeIntent, or null.
	 */
	private String previousPackage;

	/**
	 * Every info.json key is optional. A JSON error keeps the fields already copied, and a missing
	 * file skips straight to previews. Preview URIs follow listFiles order, which is not
	 * guaranteed, and are set only when the directory can be listed.
	 */
	public void loadThemeInfo(ThemeInfo info) {
		String jsonStr = FileUtils.readFileToString(getThemeFilePath(info.packageName, infoFileName));
		if (jsonStr != null) {
			try {
				JSONObject json = new JSONObject(jsonStr);
				if (json.has("author"))
					info.author = json.getString("author");
				if (json.has("create_time"))
					info.updateTime = json.getLong("create_time");
				if (json.has("name"))
					info.name = json.getString("name");
				if (json.has("down_url"))
					info.downloadUrl = json.getString("down_url");
				if (json.has("id"))
					info.id = json.getInt("id");
				if (json.has("version"))
					info.versionName = json.getString("version");
			} catch (JSONException e) {
			}
		}

		File previewDir = new File(getThemeFilePath(info.packageName, previewDirName));
		if (previewDir.exists()) {
			File[] files = previewDir.listFiles();
			if (files != null) {
				ImageLoader imageLoader = ImageLoader.getInstance();
				ArrayList<String> paths = new ArrayList<String>();
				for (File file : files) {
					paths.add(imageLoader.buildUri(file.getAbsolutePath(),
							ImageLoader.UriScheme.FILE));
				}
				info.previewUrls = paths;
			}
		}
	}

	@Override
	public void run() {
		// notifyObservers does nothing unless setChanged is called first.
		setChanged();
		notifyObservers();
	}

	/**
	 * Themed only when a theme is current and the entry name starts with "mili_". Otherwise, or
	 * when the file is missing or fails to decode, it falls back to the app drawable, and null if
	 * that also throws.
	 */
	public Drawable getThemeDrawable(int resId) {
		Resources res = app.getResources();
		String name = res.getResourceEntryName(resId);
		Drawable drawable = null;
		if (currentTheme != null && name.startsWith("mili_")) {
			File imgFile = getThemeImage(name);
			if (imgFile.exists()) {
				TypedValue value = new TypedValue();
				// Setting the display density makes the file decode as a resource at screen
				// density, so it is not rescaled.
				value.density = res.getDisplayMetrics().densityDpi;
				FileInputStream is;
				try {
					is = new FileInputStream(imgFile);
					drawable = Drawable.createFromResourceStream(res, value,
							is, name);
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		if (drawable == null) {
			try {
				drawable = res.getDrawable(resId);
			} catch (Exception e) {
			}
		}
		return drawable;
	}

	/**
	 * Same lookup as getThemeDrawable, but it decodes a Bitmap and does not catch failures in the
	 * fallback.
	 */
	public Bitmap getThemeBitmap(int resId) {
		Bitmap bitmap = null;
		Resources res = app.getResources();
		String name = res.getResourceEntryName(resId);
		if (currentTheme != null && name.startsWith("mili_")) {
			File imgFile = getThemeImage(name);
			if (imgFile.exists()) {
				TypedValue value = new TypedValue();
				value.density = res.getDisplayMetrics().densityDpi;
				FileInputStream is;
				try {
					is = new FileInputStream(imgFile);
					bitmap = BitmapFactory.decodeResourceStream(res, value, is, null, null);
					is.close();
				} catch (Exception e) {
				}
			}
		}
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeResource(res, resId);
		}
		return bitmap;
	}

	/**
	 * icon master图标
	 */
	public Drawable[] getIconMasterDrawables() {
		Drawable[] drawables = new Drawable[4];
		drawables[0] = getThemeDrawable(R.drawable.mili_icon_master);
		if (currentTheme != null && currentTheme.status > 1) {
			Resources res = app.getResources();
			String mainName = res.getResourceEntryName(R.drawable.mili_icon_master);
			for (int i=1; i<currentTheme.status && i<drawables.length; i++) {
				File imgFile = getThemeImage(mainName + i);
				if (imgFile.exists()) {
					TypedValue value = new TypedValue();
					value.density = res.getDisplayMetrics().densityDpi;
					FileInputStream is;
					try {
						is = new FileInputStream(imgFile);
						drawables[i] = Drawable.createFromResourceStream(res,
								value, is, mainName);
						is.close();
					} catch (Exception e) {
					}
				}
			}
		}
		return drawables;
	}
}
