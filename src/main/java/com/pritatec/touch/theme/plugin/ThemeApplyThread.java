/*
 * Worker thread that drops the applied theme: it broadcasts THEME_PREPARE, deletes the extracted
 * manifest, broadcasts THEME_CHANGE without a theme entity, then posts onStart to the main thread.
 */
package com.pritatec.touch.theme.plugin;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

class ThemeApplyThread extends Thread {

	private final boolean reset;
	final ThemeManager manager;
	private final ThemeManager.ThemeCallback callback;

	ThemeApplyThread(ThemeManager instance, boolean resetFlag, ThemeManager.ThemeCallback callback) {
		this.manager = instance;
		this.reset = resetFlag;
		this.callback = callback;
	}

	@Override
	public void run() {
		Intent todoThemeIntent = new Intent("com.pritatec.touch.action.THEME_PREPARE");
		todoThemeIntent.putExtra("key_reset", reset);
		manager.app.sendBroadcast(todoThemeIntent);
		
		// 删除manifest即恢复默认主题
		new File(manager.manifestPath).delete();

		Intent usingThemeIntent = new Intent("com.pritatec.touch.action.THEME_CHANGE");
		usingThemeIntent.putExtra("key_reset", reset);
		manager.app.sendBroadcast(usingThemeIntent);
		// Clearing the manager's guard lets the next loadTheme or resetTheme start; until then
		// both return at once.
		manager.workerThread = null;
		// As after loading a theme, onStart follows on the main thread.
		if (callback != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					callback.onStart();
				}
			});
		}
	}
}
