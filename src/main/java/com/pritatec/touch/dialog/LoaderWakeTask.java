/*
 * Runnable that marks the loader's binding as finished and wakes one thread waiting on the
 * loader's monitor.
 */
package com.pritatec.touch.dialog;

class LoaderWakeTask implements Runnable {
    final LauncherModel.LoaderTask loader;

    LoaderWakeTask(LauncherModel.LoaderTask loaderTask) {
        this.loader = loaderTask;
    }

    @Override
    public void run() {
        synchronized (this.loader) {
            // The flag is set under the same lock, so the woken thread can recheck it and does not
            // miss the signal.
            loader.bindFinished = true;
            loader.notify();
        }
    }
}
