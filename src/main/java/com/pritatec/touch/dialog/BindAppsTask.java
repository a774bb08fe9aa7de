/*
 * Runnable that hands a list of apps to the launcher Callbacks. The rebind flag chooses between
 * onAppsAdded and onAppsChanged. It calls the callbacks captured at construction directly, without
 * checking them against the loader's current ones. When those callbacks are null it only logs.
 */
package com.pritatec.touch.dialog;

import com.pritatec.touch.util.Logger;

import java.util.ArrayList;

class BindAppsTask implements Runnable {
    final LauncherModel.LoaderTask loader;

    private final LauncherModel.Callbacks callback;

    private final ArrayList items;

    private final boolean rebind;

    BindAppsTask(LauncherModel.LoaderTask loaderTask, LauncherModel.Callbacks callbacks, boolean rebind,
                 ArrayList list) {
        this.loader = loaderTask;
        this.callback = callbacks;
        this.rebind = rebind;
        this.items = list;
    }

    @Override
    public void run() {
        if (callback != null) {
            // rebind picks onAppsAdded. Otherwise onAppsChanged is called with true.
            if (rebind) {
                callback.onAppsAdded(items);
            } else {
                callback.onAppsChanged(items, true);
            }
        } else {
            Logger.debug("Launcher.Model", "not binding apps: no Launcher activity");
        }
    }
}
