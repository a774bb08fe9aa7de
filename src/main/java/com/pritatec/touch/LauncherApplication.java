/*
 * Application object that publishes itself as a static singleton when created. It holds
 * process-wide state for the floating bubble: its view, whether it is showing, its scale and the
 * last Home key time. On creation it refreshes server URLs, loads the current theme and registers
 * a receiver for package installs, removals and changes. It also starts APK downloads through
 * DownAPKService and can end its own process.
 */
package com.pritatec.touch;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Process;
import android.text.TextUtils;
import android.view.View;

import com.pritatec.touch.bean.ServerConfig;
import com.pritatec.touch.download.FileDownloader;
import com.pritatec.touch.theme.plugin.ThemeManager;
import com.pritatec.touch.theme.service.DownAPKService;
import com.pritatec.touch.util.AndroidUtils;
import com.pritatec.touch.util.FileUtils;

import java.util.Map;
import java.util.Set;

public class LauncherApplication extends Application {

    public static LauncherApplication instance;

    private float floatScale;

    private boolean keepAlive;

    /** When the Home key was last pressed, in ms since the epoch. */
    private long homeKeyTime;

    private boolean floatShowing = false;

    FloatView floatView;

    private String versionName;

    /**
     * 下载器
     */
    private FileDownloader settings;

    BroadcastReceiver statusReceiver = new StatusReceiver(this);

    public static LauncherApplication getInstance() {
        // Null until onCreate runs, so a call made earlier in the process fails here.
        if (instance == null) {
            throw new IllegalStateException(
                    "Application is not created.");
        }
        return instance;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // From here on getInstance returns this object instead of throwing.
        instance = this;
        ServerConfig.refreshUrls();
        ThemeManager.loadCurrentTheme();

        IntentFilter packageFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        // Package broadcasts carry package: data URIs, and a filter with no data scheme would not
        // match them.
        packageFilter.addDataScheme("package");
        registerReceiver(statusReceiver, packageFilter);
    }


    public void setFloatView(FloatView floatView) {
        this.floatView = floatView;
    }

    public View getFloatView() {
        return floatView;
    }

    public void startApkDownload(int index, String url, String fileName, final String appName) {
        // For example, fileName game becomes game.apk inside marketDownloadDir; the service
        // receives the URL, the display name and this path as extras.
        String targetName = FileUtils.marketDownloadDir + "/" + fileName + ".apk";
        Intent intent = new Intent(getBaseContext(), DownAPKService.class);
        intent.putExtra("file_url", url);
        intent.putExtra("app_name", appName);
        intent.putExtra("target_name", targetName);
        startService(intent);
    }

    /**
     * Open bubble window status.
     */
    public boolean isFloatShowing() {
        return floatShowing;

    }


    public void setFloatShowing(boolean floatShowing) {
        this.floatShowing = floatShowing;
        // The broadcast carries no extras; receivers read the new value through isFloatShowing.
        Intent intent = new Intent("update_float_status");
        sendBroadcast(intent);
    }


    /**
     * Keep alive bubble status.
     */
    public void setKeepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
    }

    public long getHomeKeyTime() {
        return homeKeyTime;
    }

    public void setHomeKeyTime(long homeKeyTime) {
        this.homeKeyTime = homeKeyTime;
    }

    public float getFloatScale() {
        return floatScale;
    }

    public void setFloatScale(float floatScale) {
        this.floatScale = floatScale;
    }

    public String getVersionName() {
        // The value is cached after the first non-empty lookup; a null or empty result is looked
        // up again on the next call.
        if (TextUtils.isEmpty(versionName)) {
            versionName = AndroidUtils.getVersionName(getApplicationContext());
        }
        return versionName;
    }

    /**
     * 设置下载器
     *
     */
    public void setSettings(FileDownloader settings) {
        this.settings = settings;
    }

    /**
     * Kill current process
     */
    public static void killCurrentProcess() {
        // Does nothing before onCreate has set instance.
        if (instance != null) {
            // MODE_MULTI_PROCESS makes the read see entries written by the app's other processes;
            // each value is cast to Integer, so any other type throws before the kill.
            SharedPreferences sp = instance.getSharedPreferences("com.pritatec.touch.pid", Context.MODE_MULTI_PROCESS);
            Map<String, ?> allValues = sp.getAll();
            Set<? extends Map.Entry<String, ?>> set = allValues.entrySet();
            int pid = Process.myPid();
            for (Map.Entry<String, ?> en : set) {
                if ((Integer)en.getValue() == pid) {
                    // commit() writes synchronously, so the entry is gone from disk before the
                    // process is killed; only the first matching key is removed.
                    sp.edit().remove(en.getKey()).commit();
                    break;
                }
            }
            Process.killProcess(pid);
        }
    }
}
