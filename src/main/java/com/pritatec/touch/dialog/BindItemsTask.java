/*
 * Runnable that delivers a list of apps through onAppsAdded. It runs only when
 * loader.tryGetCallbacks returns non-null for the captured callbacks, and it calls the object that
 * method returns; otherwise the list is dropped.
 */
package com.pritatec.touch.dialog;

import java.util.ArrayList;

class BindItemsTask implements Runnable {
    final LauncherModel.LoaderTask loader;

    private final LauncherModel.Callbacks callback;

    private final ArrayList items;

    BindItemsTask(LauncherModel.LoaderTask loaderTask, LauncherModel.Callbacks callbacks, ArrayList list) {
        this.loader = loaderTask;
        this.callback = callbacks;
        this.items = list;
    }

    @Override
    public void run() {
        LauncherModel.Callbacks cb = this.loader.tryGetCallbacks(this.callback);
        if (cb != null) {
            cb.onAppsAdded(this.items);
        }
    }
}
