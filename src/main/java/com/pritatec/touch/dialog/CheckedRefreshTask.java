/*
 * Runnable that signals the end of a load through onLoadFinished. It signals only when the owning
 * model's callbacks reference still returns the exact Callbacks object captured here; otherwise it
 * does nothing.
 */
package com.pritatec.touch.dialog;

class CheckedRefreshTask implements Runnable {
    final LauncherModel.UpdateTask loader;

    private final LauncherModel.Callbacks callback;

    CheckedRefreshTask(LauncherModel.UpdateTask updateTask, LauncherModel.Callbacks callbacks) {
        this.loader = updateTask;
        this.callback = callbacks;
    }

    @Override
    public void run() {
        LauncherModel.Callbacks oldCallbacks;
        if (loader.owner.callbacksRef != null) {
            oldCallbacks = loader.owner.callbacksRef
                    .get();
        } else {
            oldCallbacks = null;
        }
        if ((this.callback != oldCallbacks) || (oldCallbacks == null)) {
            return;
        }
        this.callback.onLoadFinished();
    }
}
