/*
 * Runnable that sends a list of recent items to onRecentUpdated. It does so only when the model's
 * callbacks reference still yields the same object given at construction.
 */
package com.pritatec.touch.dialog;

import java.util.ArrayList;

class CheckedItemsTask implements Runnable {
    final LauncherModel.UpdateTask loader;

    private final LauncherModel.Callbacks callback;
    private final ArrayList items;

    CheckedItemsTask(LauncherModel.UpdateTask updateTask, LauncherModel.Callbacks callbacks, ArrayList list) {
        this.loader = updateTask;
        this.callback = callbacks;
        this.items = list;
    }

    @Override
    public void run() {
        LauncherModel.Callbacks oldCallbacks;
        if (loader.owner.callbacksRef != null) {
            oldCallbacks = loader.owner.callbacksRef.get();
        } else {
            oldCallbacks = null;
        }
        // Returns silently if the listener was cleared or swapped, so a stale listener never sees
        // the list.
        if ((this.callback != oldCallbacks) || (oldCallbacks == null)) {
            return;
        }
        this.callback.onRecentUpdated(this.items);
    }
}
