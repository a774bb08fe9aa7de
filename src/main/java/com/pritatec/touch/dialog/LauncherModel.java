/*
 * Keeps the app-wide list sAllItems of launcher activities. startLoader runs a LoaderTask on a new
 * thread that queries all launcher activities, sorts and ranks them, publishes the list and posts
 * the bind to the main thread through TaskQueue. It then blocks until the bind is finished or the
 * load is stopped. A package broadcast runs an UpdateTask at once: it copies the list, drops that
 * package's entries and icon cache entries, reloads them unless the package was removed, and posts
 * the new list. Callbacks are held weakly, and whichever are current when a result is posted
 * receive it.
 */
package com.pritatec.touch.dialog;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.pritatec.touch.LauncherApplication;

import java.lang.ref.WeakReference;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Loads every launcher app on a loader thread, fills title and icon through IconCache and binds the
 * sorted list to its Callbacks on the main thread. As a receiver of the package broadcasts it keeps
 * the list in step with installs, updates and removals.
 */
public class LauncherModel extends BroadcastReceiver {

    public interface Callbacks {
        boolean isSearching();

        void onAppsLoaded(ArrayList<LauncherAppInfo> appInfos);

        void onAppsUpdated(ArrayList<LauncherAppInfo> appInfos, boolean reorderTables);

        void onAppsAdded(ArrayList<LauncherAppInfo> appInfos);

        void onAppsChanged(ArrayList<LauncherAppInfo> appInfos, boolean onlyFavorites);

        void onLoadStart();

        void onLoadFinished();

        boolean isPageEmpty();

        void onRecentUpdated(ArrayList<LaunchItem> appInfos);
    }

    static final Collator sCollator = Collator.getInstance();

    /** Every loaded app, sorted by title. */
    static ArrayList<LauncherAppInfo> sAllItems = new ArrayList<>();

    /**
     * Weak, so the model does not keep the callback owner alive; get() may return null once that
     * owner is collected.
     */
    WeakReference<Callbacks> callbacksRef;
    private final LauncherApplication app;
    private final IconCache iconCache;
    /** Built on the main thread, so its tasks run there. */
    private final TaskQueue queue = new TaskQueue();
    private LoaderTask loaderTask;

    public LauncherModel(LauncherApplication app, IconCache iconCache) {
        this.app = app;
        this.iconCache = iconCache;
    }

    public void setCallbacks(Callbacks callbacks) {
        callbacksRef = new WeakReference<>(callbacks);
    }

    /**
     * Stops a load still running and starts a new one.
     */
    public void startLoader(boolean isLaunching) {
        if (loaderTask != null) {
            // A stopped older load still finishes its query but returns before publishing, unless
            // it had already published.
            loaderTask.stopLocked();
        }
        loaderTask = new LoaderTask();
        // Each load gets its own thread, so the package query and icon filling stay off the
        // caller's thread.
        new Thread(loaderTask, "launcher-loader").start();
    }

    static ComponentName getComponentName(ResolveInfo info) {
        return new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
    }

    /** The launcher activities of one package, or of all packages when packageName is null. */
    private ArrayList<LauncherAppInfo> loadApps(String packageName) {
        Intent main = new Intent(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        // With a null package the query is unrestricted; that is how a full load gets every
        // package.
        main.setPackage(packageName);
        PackageManager pm = app.getPackageManager();
        List<ResolveInfo> infos = pm.queryIntentActivities(main, 0);
        // One label map serves the whole query and is handed to IconCache.fillItem for every item.
        HashMap<Object, CharSequence> labels = new HashMap<>();
        ArrayList<LauncherAppInfo> apps = new ArrayList<>();
        for (ResolveInfo info : infos) {
            LauncherAppInfo item = new LauncherAppInfo(getComponentName(info));
            iconCache.fillItem(item, info, labels);
            apps.add(item);
        }
        return apps;
    }

    private static void sortAndRank(ArrayList<LauncherAppInfo> apps) {
        // After sorting, rank equals the list index, so rank 0 is the first app in
        // AppLabelComparator's order.
        Collections.sort(apps, new AppLabelComparator());
        for (int i = 0; i < apps.size(); i++) {
            apps.get(i).rank = i;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast without data names no package and is ignored.
        if (intent.getData() != null) {
            // The update runs directly inside onReceive, not on a separate thread.
            new UpdateTask(intent.getAction(), intent.getData().getSchemeSpecificPart()).run();
        }
    }

    class LoaderTask implements Runnable {
        boolean bindFinished;
        private boolean stopped;

        synchronized void stopLocked() {
            // notify wakes run if it is waiting for the bind, so the stopped load's thread ends.
            stopped = true;
            notify();
        }

        /**
         * The callbacks to bind to, or null when this load was stopped or the callbacks were
         * replaced since oldCallbacks were taken.
         */
        Callbacks tryGetCallbacks(Callbacks oldCallbacks) {
            synchronized (this) {
                if (stopped || callbacksRef == null) {
                    return null;
                }
            }
            Callbacks callbacks = callbacksRef.get();
            return callbacks != oldCallbacks ? null : callbacks;
        }

        @Override
        public void run() {
            ArrayList<LauncherAppInfo> apps = loadApps(null);
            sortAndRank(apps);
            // A load stopped while querying leaves sAllItems untouched.
            synchronized (this) {
                if (stopped) {
                    return;
                }
            }
            // Published before the bind is posted, so UpdateTask and other readers see the new
            // list from here on.
            sAllItems = apps;
            // Passes the callbacks current at this moment, or null when none were ever set.
            queue.post(new LoaderCallbackTask(this, callbacksRef == null ? null : callbacksRef.get()));
            // Waits until the main thread has bound the list and gone idle.
            queue.postIdle(new LoaderWakeTask(this));
            synchronized (this) {
                // Loops until the task is stopped or bindFinished is true; an interrupt ends the
                // thread without binding being confirmed.
                while (!stopped && !bindFinished) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }
    }

    class UpdateTask implements Runnable {
        final LauncherModel owner = LauncherModel.this;
        private final String action;
        private final String packageName;

        UpdateTask(String action, String packageName) {
            this.action = action;
            this.packageName = packageName;
        }

        @Override
        public void run() {
            // Works on a copy, so a list another thread already holds is never changed in place;
            // the copy replaces sAllItems at the end.
            ArrayList<LauncherAppInfo> apps = new ArrayList<>(sAllItems);
            Iterator<LauncherAppInfo> iter = apps.iterator();
            while (iter.hasNext()) {
                LauncherAppInfo item = iter.next();
                // Every activity of the package goes, together with its icon cache entry, so
                // labels and icons are read afresh on reload.
                if (packageName.equals(item.componentName.getPackageName())) {
                    iconCache.removeEntry(item.componentName);
                    iter.remove();
                }
            }
            // Added and changed packages are queried again; a removed one stays out.
            if (!Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                apps.addAll(loadApps(packageName));
            }
            sortAndRank(apps);
            sAllItems = apps;
            // The whole new list goes to the main thread with the callbacks current now; the true
            // flag is passed through to CheckedFlagItemsTask.
            queue.post(new CheckedFlagItemsTask(this, callbacksRef == null ? null : callbacksRef.get(), apps, true));
        }
    }
}
