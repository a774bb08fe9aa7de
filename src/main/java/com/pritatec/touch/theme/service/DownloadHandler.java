/*
 * Shows the download-failure toast on the handler's thread when it receives the failure code
 * posted by ApkDownloadNotifier.onError; it ignores other codes.
 */
package com.pritatec.touch.theme.service;

import android.os.Handler;
import android.os.Message;

import com.pritatec.touch.R;
import com.pritatec.touch.util.ToastUtil;

class DownloadHandler extends Handler {
    final ApkDownloadNotifier owner;

    DownloadHandler(ApkDownloadNotifier owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            // Must equal ApkDownloadNotifier's failureMessageId.
            case 0x1002:
                ToastUtil.makeText(owner.service.getApplicationContext(), R.string.downapk_failure).show();
                break;
            default:
                break;
        }
    }
}
