package com.pritatec.touch.ui.pagedview;

import android.os.Handler;
import android.os.Message;

import com.pritatec.touch.bean.AppInfoPage;

/**
 * Delivers parsed app pages on the looper of the thread that created it.
 */
class AppsHandler extends Handler {
	final AppsView appsView;

	AppsHandler(AppsView appsview) {
		super();
		appsView = appsview;
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		// Only 113 is handled; any other message is ignored.
		case 113:
			AppInfoPage appinfopage = (AppInfoPage) message.obj;
			appsView.onDataLoaded(appinfopage);
			return;
		}
	}

}
