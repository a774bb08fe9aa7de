/*
 * Passes parsed app pages to AppsView on this handler's thread: a message tagged with the apps
 * message id carries an AppInfoPage, which goes straight to onDataLoaded.
 */
package com.pritatec.touch.ui.pagedview;

import android.os.Handler;
import android.os.Message;

import com.pritatec.touch.bean.AppInfoPage;

class AppsHandler extends Handler {
	final AppsView appsView;

	AppsHandler(AppsView appsView) {
		super();
		this.appsView = appsView;
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		// Any other message is ignored.
		case AppsView.appsMessageId:
			AppInfoPage page = (AppInfoPage) message.obj;
			appsView.onDataLoaded(page);
			return;
		}
	}

}
