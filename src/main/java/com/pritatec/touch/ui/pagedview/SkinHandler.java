/*
 * Passes parsed skin pages to SkinView on this handler's thread: a message tagged with the skins
 * message id carries a SkinListResult, which goes straight to onDataLoaded.
 */
package com.pritatec.touch.ui.pagedview;

import android.os.Handler;
import android.os.Message;

import com.pritatec.touch.theme.model.SkinListResult;

class SkinHandler extends Handler {
	final SkinView skinView;

	SkinHandler(SkinView skinView) {
		super();
		this.skinView = skinView;
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		// All other messages are ignored.
		case SkinView.skinsMessageId:
			SkinListResult result = (SkinListResult) message.obj;
			skinView.onDataLoaded(result);
			return;
		}
	}

}
