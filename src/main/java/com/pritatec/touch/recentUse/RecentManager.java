/*
 * Lazily created singleton whose notifyPanelClosed sends the Action.Update.apps broadcast through
 * the LauncherApplication instance.
 */
package com.pritatec.touch.recentUse;

import android.content.Intent;

import com.pritatec.touch.LauncherApplication;

/**
 * Tells the recent grid when the ball's panel has closed, so that it reloads the saved apps.
 */
public class RecentManager {

    private static RecentManager instance;

    public static RecentManager getInstance() {
        if (instance == null) {
            instance = new RecentManager();
        }
        return instance;
    }

    public void notifyPanelClosed() {
        // Reaches every receiver registered for this exact action string, so both sides must use
        // the same text.
        LauncherApplication.getInstance().sendBroadcast(new Intent("Action.Update.apps"));
    }
}
