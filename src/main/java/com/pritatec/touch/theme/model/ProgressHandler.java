/*
 * Delivers download progress and errors to the controller's DownloadCallback on the looper it is
 * built with. SkinDownloadController builds it on the main looper.
 */
package com.pritatec.touch.theme.model;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class ProgressHandler extends Handler {
    final SkinDownloadController controller;

    ProgressHandler(SkinDownloadController controller, Looper looper) {
        super(looper);
        this.controller = controller;
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages that arrive while the callback is null are dropped.
        if (controller.callback != null) {
            // what 0 carries a progress value, anything else an error code
            if (msg.what == 0) {
                // msg.obj must hold a Float here and an Integer below, or the cast throws
                // ClassCastException.
                controller.callback.onProgress((float) msg.obj);
            } else {
                controller.callback.onError((int) msg.obj);
            }
        }
    }
}
