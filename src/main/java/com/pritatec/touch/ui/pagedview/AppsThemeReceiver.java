/*
 * Reacts to the theme-change broadcast for the apps page: it applies the theme the intent carries,
 * refreshes theme names, then redraws the list rows so they show the new theme.
 */
package com.pritatec.touch.ui.pagedview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pritatec.touch.theme.plugin.ThemeManager;

class AppsThemeReceiver extends BroadcastReceiver {
	final AppsView appsView;

	AppsThemeReceiver(AppsView appsView) {
		super();
		this.appsView = appsView;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("com.pritatec.touch.action.THEME_CHANGE")) {
			ThemeManager.getInstance().applyThemeIntent(intent, true);
			ThemeManager.getInstance().refreshThemeNames();
			if (appsView.adapter != null) {
				appsView.adapter.notifyDataSetChanged();
			}
		}
	}
}
