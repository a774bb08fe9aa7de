package com.pritatec.touch.theme.plugin;

import android.content.Intent;

import java.io.File;

class ThemeApplyThread extends Thread {

	private final boolean reset;
	final ThemeManager manager;

	ThemeApplyThread(ThemeManager instance, boolean resetFlag) {
		this.manager = instance;
		this.reset = resetFlag;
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
		manager.workerThread = null;
	}
}
