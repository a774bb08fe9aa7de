/*
 * Static helpers for Android tasks: checking settings and installed packages, reading version and
 * channel data, resolving activity icons and labels, opening settings or a browser, adjusting
 * screen brightness, converting units and playing a press animation. The brightness helpers work
 * together. restoreBrightness writes the system values through setSystemBrightness, reads the
 * stored level back and applies it to the window the same way setWindowBrightness does.
 * playPressAnimation builds scale animators through AnimatorFactory and hands the view to
 * ClickAnimationListener when they end. dpToPx and applyDimensionWithUnit take display metrics
 * from the application instance, not from a passed context.
 */
package com.pritatec.touch.util;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.pritatec.touch.LauncherApplication;

import java.util.Collections;
import java.util.List;

public class AndroidUtils {

	/**
	 * The secure setting holds flattened component names separated by colons. The method returns
	 * true at the first entry that parses and belongs to this app's package. It returns false when
	 * the setting is empty or no entry matches, and it skips entries that do not parse.
	 */
	public static boolean isNotificationListenerEnabled(Context context) {
		String pkgName = context.getPackageName();
		final String flat = Settings.Secure.getString(context
				.getContentResolver(), "enabled_notification_listeners");
		if (!TextUtils.isEmpty(flat)) {
			final String[] names = flat.split(":");
			for (int i = 0; i < names.length; i++) {
				final ComponentName cn = ComponentName
						.unflattenFromString(names[i]);
				if (cn != null) {
					if (TextUtils.equals(pkgName, cn.getPackageName())) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * The float result is cast to int, so fractions are dropped: 5dp at density 1.5 gives 7.5 and
	 * returns 7.
	 */
	public static int applyDimension(Context context, int unit, float value) {
		return (int) TypedValue.applyDimension(unit, value, context
				.getResources().getDisplayMetrics());
	}

	/**
	 * Builds a rectangle from the view's on-screen position and size and compares the event
	 * coordinates with it, counting the edges as inside. With the view at x 100 and 50 wide, an x
	 * of 150 is inside and 151 is outside.
	 */
	public static boolean isTouchInsideView(View view, MotionEvent ev) {
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		int x = location[0];
		int y = location[1];
		if ((ev.getX() < x) || (ev.getX() > x + (view.getWidth()))
				|| (ev.getY() < y) || (ev.getY() > y + (view.getHeight()))) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * The test is whether a launch intent exists, so a package with no launcher activity is
	 * reported as not installed.
	 */
	public static boolean isAppInstalled(Context context, String packageName) {
		if (packageName == null || "".equals(packageName))
			return false;
		Intent intent = context.getPackageManager()
				.getLaunchIntentForPackage(packageName);
		return (intent == null) ? false : true;
	}

	public static int getVersionCode(Context context) {
		try {
			// This looks up the fixed package "com.pritatec.touch", not the running one. It returns -1
			// when that package is not found.
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(
					"com.pritatec.touch", PackageManager.GET_CONFIGURATIONS);
			return info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return -1;
		}
	}

	public static String getLanguage(Context context) {
		return context.getResources().getConfiguration().locale.getLanguage();
	}

	/**
	 * Reads the running package's version name; if the lookup fails it returns the fixed fallback
	 * "1.0.0".
	 */
	public static String getVersionName(Context context) {
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(),
					PackageManager.GET_CONFIGURATIONS);
			return pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "1.0.0";
		}
	}

	/**
	 * 封装的获得渠道id的方法
	 *
	 * @return 返回的是渠道的id
	 */
	public static String getChannelId(Context context) {
		// Reads the channel string from the application's meta-data and removes every occurrence
		// of "KL". A failed package lookup gives an empty string.
		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			String info = appInfo.metaData.getString("UMENG_CHANNEL");
			info = info.replace("KL", "");
			return info;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return "";
	}

	/**
	 * Resolves the activities that accept the intent as a default, sorts them by display name and
	 * returns the icon of the first one. It returns null when nothing matches.
	 */
	public static Drawable getResolveIcon(Context context, Intent intent) {
		final PackageManager packageManager = context.getPackageManager();
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		Collections.sort(list, new ResolveInfo.DisplayNameComparator(
				packageManager));

		for (ResolveInfo resolveInfo : list) {
			return resolveInfo.loadIcon(packageManager);
		}
		return null;
	}

	public static String getResolveLabel(Context context, Intent intent) {
		final PackageManager packageManager = context.getPackageManager();
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		Collections.sort(list, new ResolveInfo.DisplayNameComparator(
				packageManager));

		// Unlike getResolveIcon, a null label is skipped and the next entry in name order is
		// tried.
		for (ResolveInfo resolveInfo : list) {
			CharSequence label = resolveInfo.loadLabel(packageManager);
			if (label != null) {
				return label.toString();
			}
		}
		return null;
	}


	public static void openAppSettings(Context context) {
		Intent appDetailsIntent = new Intent();
		// The details screen is addressed by a package: URI built from the name that AppInfoUtil
		// supplies.
		if (Build.VERSION.SDK_INT >= 9) {
			appDetailsIntent
					.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			appDetailsIntent.setData(Uri.fromParts(
					"package", AppInfoUtil.getPackageName(), null));
		}
		context.startActivity(appDetailsIntent);
	}


	public static boolean isChineseLocale(Context context) {
		String lang = context.getResources().getConfiguration().locale
				.getLanguage();
		return lang.endsWith("zh");
	}

	
	
	/**
	 * 在默认的浏览器中打开链接
	 */
	public static void openUrlInBrowser(Context context, String url) {
		if (url != null && url.startsWith("http://")) {
			try {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				intent.setData(Uri.parse(url));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			} catch (Exception e) {
				// 指定默认浏览器
				try {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					intent.setData(Uri.parse(url));
					intent.setClassName("com.android.browser",
							"com.android.browser.BrowserActivity");
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				} catch (Exception e1) {
				}
			}
		}
	}





	/**
	 * 恢复系统亮度,并更新屏幕亮度为系统亮度
	 */
	public static void restoreBrightness(Activity activity, Integer brightness) {
		// Writes manual mode and the given level into system settings. The window then takes the
		// value read back from settings, not the argument.
		setSystemBrightness(activity.getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, brightness);
		// 从数据库获取screen_brightness 并设置
		final Integer systemBrightness = Settings.System.getInt(
				activity.getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS, -1);
		final WindowManager.LayoutParams params = activity.getWindow()
				.getAttributes();
		// Only levels from 10 to 255 are applied, so 128 gives 128 / 255 ≈ 0.50. A read-back of -1
		// (setting absent) or anything below 10 leaves the window brightness unchanged, though the
		// attributes are still set again.
		if (10 <= systemBrightness && systemBrightness <= 255) {
			params.screenBrightness = systemBrightness.intValue() / 255.0f;
		}
		activity.getWindow().setAttributes(params);
	}

	/**
	 * 修改界面亮度
	 */
	public static void setWindowBrightness(Activity activity, Integer value) {
		// 调节屏幕亮度
		final WindowManager.LayoutParams params = activity.getWindow()
				.getAttributes();
		// Applies the same 10 to 255 rule to the window only and writes nothing to system
		// settings: 255 gives 1.0, and 9 leaves brightness as it was.
		if (10 <= value && value <= 255) {
			params.screenBrightness = value.intValue() / 255.0f;
		}
		activity.getWindow().setAttributes(params);
	}

	/**
	 * 设置系统亮度
	 * 
	 * @param resolver
	 *            {@link ContentResolver}
	 * @param mode
	 *            系统显示模式
	 * @param brightness
	 *            亮度
	 */
	public static boolean setSystemBrightness(ContentResolver resolver,
			int mode, int brightness) {
		// 调整屏幕显示模式
		final boolean modeChanged = Settings.System.putInt(resolver,
				Settings.System.SCREEN_BRIGHTNESS_MODE, mode);
		// 调整屏幕亮度
		final boolean brightnessChanged = Settings.System.putInt(resolver,
				Settings.System.SCREEN_BRIGHTNESS, brightness);
		// 通知亮度变化
		resolver.notifyChange(Settings.System
				.getUriFor(Settings.System.SCREEN_BRIGHTNESS), null);
		// Returns true when either write succeeds; observers of the brightness URI are notified
		// whatever the outcome.
		return modeChanged || brightnessChanged;
	}

	/**
	 * 按钮点击动画
	 */
	public static void playPressAnimation(View v) {
		// Both axes shrink to 0.9 and return to 1.0 together over 200 ms, and the listener
		// receives the view once the set ends.
		final AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
		ObjectAnimator scaleX = AnimatorFactory.scaleXAnimator(v, 1.0F, 0.9F,
				1.0F);
		ObjectAnimator scaleY = AnimatorFactory.scaleYAnimator(v, 1.0F, 0.9F,
				1.0F);
		scaleX.setDuration(200L);
		scaleY.setDuration(200L);
		animatorSet.playTogether(scaleX, scaleY);
		animatorSet.addListener(new ClickAnimationListener(v));
		animatorSet.start();
	}

	/**
	 * dp转px
	 */
	public static int dpToPx(float dp) {
		// Truncates like applyDimension: 3dp at density 1.5 gives 4.5 and returns 4.
		return (int) TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
						LauncherApplication.getInstance().getResources()
								.getDisplayMetrics());
	}
	
	public static int applyDimensionWithUnit(int unit, float value) {
		return (int) TypedValue.applyDimension(unit, value, LauncherApplication.getInstance().getResources().getDisplayMetrics());
	}

	/**
	 * 获取屏幕宽度
	 */
	public static int getScreenWidth(final Context act) {
		WindowManager wm = (WindowManager) act
				.getSystemService(Context.WINDOW_SERVICE);
		return wm.getDefaultDisplay().getWidth();
	}

	public static boolean isKitKatOrLater()
	{
		return Build.VERSION.SDK_INT >= 19;
	}

}
