package com.pritatec.touch.ui.pagedview;

import android.os.Handler;
import android.os.Message;

import com.pritatec.touch.theme.model.SkinListResult;

/**
 * Delivers parsed skin pages on the looper of the thread that created it.
 */
class SkinHandler extends Handler {
	final SkinView skinView;

	SkinHandler(SkinView skinview) {
		super();
		skinView = skinview;
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		// Only 112 is handled; all other messages are ignored.
		case 112:
			SkinListResult skinlistresult = (SkinListResult) message.obj;
			skinView.onDataLoaded(skinlistresult);
			return;
		}
	}

}
