/*
 * Drives the download and application of one skin. bindDownloadService stores a copy of the skin
 * and binds to the download service, onServiceConnected keeps the remote interface and replays any
 * download already running, startDownload registers the progress listener and starts the service
 * with the skin, and applyTheme hands the package to ThemeManager. Progress and errors come back
 * through the main-looper handler and theme-manager outcomes through the adapter, and both read
 * the shared callback field. bindDownloadService must run first, since startDownload, applyTheme
 * and getProgressState all read the skin it stores.
 */
package com.pritatec.touch.theme.model;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.pritatec.touch.LauncherApplication;
import com.pritatec.touch.theme.bean.Skin;
import com.pritatec.touch.theme.plugin.ThemeManager;
import com.pritatec.touch.theme.service.ThemeDownLaodService;
import com.pritatec.touch.theme.service.ThemeDownload;
import com.pritatec.touch.theme.service.ThemeDownloadCallback;
import com.pritatec.touch.theme.view.ThemeDownProgressBar.ProgressState;

import java.util.List;

public class SkinDownloadController implements ServiceConnection {

    /**
     * Null until onServiceConnected runs; while null, startDownload skips registering the
     * listener.
     */
    private ThemeDownload themeService;
    /**
     * Package-private so ProgressHandler and PluginListenerAdapter can read it. A null value stops
     * binding, starting and reporting.
     */
    DownloadCallback callback;
    private Skin skin;
    /**
     * Registered with the service only when startDownload finds it already connected.
     */
    private ThemeDownloadCallback.ThemeDownloadCallbackStub progressListener;
    /**
     * Set as soon as bindService is called, whatever it returns, so that unbindDownloadService
     * unbinds at most once per bind.
     */
    private boolean bound;
    private final String prefsName = "theme_config";
    private SharedPreferences prefs;

    /**
     * Built on the main looper, so callback methods run on the UI thread whatever thread posts the
     * message.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new ProgressHandler(this, Looper.getMainLooper());

    /**
     * Lets other code post progress messages (what 0 with a Float) or error messages (any other
     * what with an Integer).
     */
    public Handler getHandler(){
        return handler;
    }

    private ThemeManager.ThemeCallback pluginListener = new PluginListenerAdapter(this);

    public SkinDownloadController(DownloadCallback callback) {
        this.callback = callback;
        prefs = LauncherApplication.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    /**
     * Registration comes before the service start so the listener is in place first. A
     * RemoteException is only logged, and the service is still started.
     */
    public void startDownload() {
        if (themeService != null) {
            try {
                themeService.registerCallback(progressListener);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        if (callback != null) {
            // The service receives both the whole skin and its package name as extras.
            Intent intent = new Intent(LauncherApplication.getInstance(), ThemeDownLaodService.class);
            intent.putExtra("THEMEINFO", skin);
            intent.putExtra("PACKAGENAME", skin.packageName);
            try{
                LauncherApplication.getInstance().startService(intent);
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public void bindDownloadService(Skin skin) {
        if (callback != null) {
            // Keeps the result of Skin.copy rather than the caller's object.
            this.skin = Skin.copy(skin);
            Intent i = new Intent(LauncherApplication.getInstance(), ThemeDownLaodService.class);
            LauncherApplication.getInstance().bindService(i, this, Context.BIND_AUTO_CREATE);
            bound = true;
        }
    }

    public void unbindDownloadService() {
        if (bound) {
            LauncherApplication.getInstance().unbindService(this);
            bound = false;
        }
    }

    public void applyTheme() {
        String packageName = skin.packageName;
        // This reserved package name resets to the built-in theme instead of loading a package.
        if ("com.pritatec.launcher_THEME_DEFAULT".equals(packageName)) {
            ThemeManager.getInstance().resetTheme(pluginListener, false);
        } else {
            ThemeManager.getInstance().loadTheme(packageName, pluginListener,
                    false);
        }
    }

    /**
     * Picks the download button's state. For the default package it returns P_Finish when a theme
     * is loaded and P_Used otherwise. For any other package it returns P_Used when that package is
     * the active one, P_Finish when it is among the installed names, and P_DownLoad otherwise.
     * Example: with themes [a, b] installed and a active, b gives P_Finish and c gives P_DownLoad.
     */
    public ProgressState getProgressState() {

        ThemeManager themeManager = ThemeManager.getInstance();
        // String.valueOf turns a null package name into the text "null" rather than throwing.
        String packageName = String.valueOf(skin.packageName);
        boolean hasTheme;

        if ("com.pritatec.launcher_THEME_DEFAULT".equals(packageName)) {
            hasTheme = themeManager.hasTheme();
            return hasTheme ? ProgressState.P_Finish : ProgressState.P_Used;
        }
        if (packageName.equals(themeManager.getPackageName())) {
            return ProgressState.P_Used;
        }
        List<String> themeList = themeManager.getThemeNames();
        for (String theme : themeList) {
            if (theme.equals(packageName)) {
                // The ThemeInfo built here is not kept; it exists only to be passed to
                // loadThemeInfo.
                ThemeInfo info = new ThemeInfo();
                info.packageName = packageName;
                themeManager.loadThemeInfo(info);
                return ProgressState.P_Finish;
            }
        }

        return ProgressState.P_DownLoad;
    }

    public void setProgressListener(ThemeDownloadCallback.ThemeDownloadCallbackStub listener){
        this.progressListener = listener;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // A progress of -1 from the service means nothing is running for this package. Any other
        // value is replayed as P_Loading plus that progress, so an already running download shows
        // at once.
        themeService = ThemeDownload.ThemeDownloadStub.asInterface(service);
        try {
            if (callback != null){
                float progress = themeService.getProgress(skin.packageName);
                if (progress != -1){
                    callback.onStateChanged(ProgressState.P_Loading);
                    callback.onProgress(progress);
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

    /**
     * onStatus receives the ThemeManager error code from PluginListenerAdapter.onError, while
     * onError receives the Integer carried by a handler error message.
     */
    public interface DownloadCallback {
        void onStatus(int statusResId);

        void onProgress(float progress);

        void onError(int themeManagerError);

        void onFinish();

        void onStateChanged(ProgressState state);
    }
}
