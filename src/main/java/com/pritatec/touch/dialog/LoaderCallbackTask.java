/*
 * Runnable that passes the model's static list LauncherModel.sAllItems to onAppsLoaded. It runs
 * only when loader.tryGetCallbacks returns non-null for the captured callbacks. It then calls the
 * captured object, not the returned one.
 */
package com.pritatec.touch.dialog;

class LoaderCallbackTask implements Runnable {
    final LauncherModel.LoaderTask loader;

    private final LauncherModel.Callbacks callback;

    LoaderCallbackTask(LauncherModel.LoaderTask loaderTask, LauncherModel.Callbacks callbacks) {
        this.loader = loaderTask;
        this.callback = callbacks;
    }

    @Override
    public void run() {
        if (this.loader.tryGetCallbacks(this.callback) != null) {
            this.callback.onAppsLoaded(LauncherModel.sAllItems);
        }
    }
}
