/*
 * Handles a tap on a row's download button: it asks the application to download the APK of the
 * bound app, then records a click event using the apps page's context.
 */
package com.pritatec.touch.ui.pagedview;

import android.view.View;

import com.pritatec.touch.LauncherApplication;
import com.pritatec.touch.R;
import com.pritatec.touch.bean.AppInfo;
import com.pritatec.touch.event.EventTracker;

class AppDownloadClickListener implements View.OnClickListener {
	/**
	 * Kept only to reach the apps page for its context when sending the event.
	 */
	final AppsView.AppAdapter adapter;
	private final AppInfo appInfo;

	AppDownloadClickListener(AppsView.AppAdapter adapter, AppInfo appInfo) {
		this.adapter = adapter;
		this.appInfo = appInfo;
	}

	@Override
	public void onClick(View v) {
		LauncherApplication.getInstance().startApkDownload(appInfo.id,
				appInfo.downloadUrl, appInfo.packageName, appInfo.appName);
		EventTracker.sendEvent(adapter.appsView.getContext(),
				R.string.V100_groom_appdown_click);
	}
}
