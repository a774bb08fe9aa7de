/*
 * Receives the apps list reply. On success, the AppInfoPage tag and the body go to
 * AppsView.parseResponse. On failure, or if that step throws, the user sees a toast and the list's
 * loading footer is stopped so a later load can start.
 */
package com.pritatec.touch.ui.pagedview;

import android.util.Log;

import com.pritatec.touch.R;
import com.pritatec.touch.bean.AppInfoPage;
import com.pritatec.touch.download.ApiClient;
import com.pritatec.touch.util.ToastUtil;

class AppsResponseCallback implements ApiClient.ApiCallback {

	final AppsView appsView;

	AppsResponseCallback(AppsView appsView) {
		this.appsView = appsView;
	}

	@Override
	public void onSuccess(Object tag, String data) {
		try {
			AppInfoPage page = (AppInfoPage) tag;
			appsView.parseResponse(page, data);
		} catch (Exception e) {
			e.printStackTrace();
			// Status 100 is non-zero, so this path shows the service-failure toast rather than the
			// network-error one.
			onFailure(tag, 100, R.string.service_fail,
					null);
		}
	}

	@Override
	public void onFailure(Object tag, int statusCode, int msgId,
			String errorObjectData) {
		// Status 0 is taken as a network error; every other code gets the service-failure message.
		if (statusCode == 0) {
			ToastUtil.makeText(appsView.getContext(), R.string.net_error).show();
		} else {
			ToastUtil.makeText(appsView.getContext(), R.string.service_fail).show();
		}
		if (null != appsView.listView) {
			appsView.listView.stopLoadMore();
		}
		Log.e("error", "get skin error --data:" + tag + " code:"
				+ statusCode);
	}

}
