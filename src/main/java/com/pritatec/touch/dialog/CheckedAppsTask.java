/*
 * Runnable that reports changed apps through onAppsChanged and passes its onlyFavorites flag
 * along. It does so only while the owning model still holds the same Callbacks object this task
 * was created with.
 */
package com.pritatec.touch.dialog;

import java.util.ArrayList;

class CheckedAppsTask implements Runnable {
    final LauncherModel.UpdateTask loader;

    private final LauncherModel.Callbacks callback;
    private final ArrayList items;
    private final boolean onlyFavorites;

    CheckedAppsTask(LauncherModel.UpdateTask updateTask, LauncherModel.Callbacks callbacks, ArrayList list, boolean onlyFavorites) {
        this.loader = updateTask;
        this.callback = callbacks;
        this.items = list;
        this.onlyFavorites = onlyFavorites;
    }

    @Override
    public void run() {
        LauncherModel.Callbacks oldCallbacks;
        if (loader.owner.callbacksRef != null) {
            oldCallbacks = loader.owner.callbacksRef.get();
        } else {
            oldCallbacks = null;
        }
        // Delivery is skipped in three cases: the model has no reference, the reference has been
        // cleared, or it now points to another Callbacks object. This keeps the list from reaching
        // a replaced listener.
        if ((this.callback != oldCallbacks) || (oldCallbacks == null)) {
            return;
        }
        this.callback.onAppsChanged(this.items, this.onlyFavorites);
    }
}
