/*
 * Receives the skin list reply. On success, the SkinListResult tag and the body go to
 * SkinView.parseResponse. On failure, or if that step throws, a toast is shown and the list
 * footer's loading is stopped so another load can begin.
 */
package com.pritatec.touch.ui.pagedview;

import android.util.Log;

import com.pritatec.touch.R;
import com.pritatec.touch.download.ApiClient;
import com.pritatec.touch.theme.model.SkinListResult;
import com.pritatec.touch.util.ToastUtil;

class SkinResponseCallback implements ApiClient.ApiCallback {
	final SkinView skinView;

	SkinResponseCallback(SkinView skinView) {
		this.skinView = skinView;
	}

	@Override
	public void onSuccess(Object tag, String data) {
		try {
			SkinListResult page = (SkinListResult) tag;
			skinView.parseResponse(page, data);
		} catch (Exception e) {
			e.printStackTrace();
			// Status 100 is non-zero, so the service-failure toast is shown, not the network-error
			// one.
			onFailure(tag, 100, R.string.service_fail,
					null);
		}
	}

	@Override
	public void onFailure(Object tag, int statusCode, int msgId,
			String errorObjectData) {
		// Status 0 is treated as a network error; any other code gets the service-failure message.
		if (statusCode == 0) {
			ToastUtil.makeText(skinView.getContext(), R.string.net_error).show();
		} else {
			ToastUtil.makeText(skinView.getContext(), R.string.service_fail).show();
		}
		if (null != skinView.listView) {
			skinView.listView.stopLoadMore();
		}
		Log.e("error", "get skin error --data:" + tag + " code:"
				+ statusCode);
	}

}
