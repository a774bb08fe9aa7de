/*
 * Bridges theme-manager events back to a SkinDownloadController: a start sends an update-theme
 * broadcast through the application, while success and failure go to the controller's callback,
 * read at each event.
 */
package com.pritatec.touch.theme.model;

import android.content.Intent;

import com.pritatec.touch.LauncherApplication;
import com.pritatec.touch.theme.plugin.ThemeManager;

class PluginListenerAdapter implements ThemeManager.ThemeCallback {
    final SkinDownloadController controller;

    PluginListenerAdapter(SkinDownloadController controller) {
        this.controller = controller;
    }

    @Override
    public void onStart() {
        // The broadcast carries no extras; receivers get only the action string.
        Intent intent = new Intent("Action.Update.Theme");
        LauncherApplication.getInstance().sendBroadcast(intent);
    }

    @Override
    public void onSuccess() {
        // A callback cleared after construction silently drops the outcome.
        if (controller.callback != null) {
            controller.callback.onFinish();
        }

    }

    @Override
    public void onError(int errorCode) {
        if (controller.callback != null) {
            controller.callback.onStatus(errorCode);
        }
    }
}
