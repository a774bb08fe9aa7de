/*
 * Background service that starts APK downloads requested by intents and refuses a second download
 * of the same URL while one is running. Each download gets an ApkDownloadNotifier for its progress
 * notification and installation. The shared FileDownloader is also handed to the application when
 * the service is created.
 */
package com.pritatec.touch.theme.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.pritatec.touch.LauncherApplication;
import com.pritatec.touch.R;
import com.pritatec.touch.download.FileDownloader;
import com.pritatec.touch.util.ToastUtil;
import com.pritatec.touch.util.UrlHasher;

import java.text.DecimalFormat;

public class DownAPKService extends Service {

    private FileDownloader downloader = new FileDownloader();

    public void onCreate() {
        super.onCreate();
        LauncherApplication app = (LauncherApplication) getApplication();
        app.setSettings(downloader);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Intents without a file_url extra start nothing, and neither does a null intent on
        // restart.
        if (intent != null) {
            String url = intent.getStringExtra("file_url");
            if (url != null) {
                String fileName = intent.getStringExtra("target_name");
                String appName = intent.getStringExtra("app_name");
                this.startDownload(url, fileName, appName);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /***
     * 开始下载文件
     *
     * @param url
     * @param fileName
     */
    private void startDownload(String url, final String fileName, String appName) {
        // The URL hash is the key the downloader uses to track active downloads, so equal URLs
        // count as duplicates.
        String fileCode = new UrlHasher().hash(url);
        if (downloader.isDownloading(fileCode)) {//是否正在下载
            String labelText = appName + getString(R.string.downapk_has_loading);
            ToastUtil.makeText(getBaseContext(), labelText).show();
        } else {
            ToastUtil.makeText(getBaseContext(), R.string.folder_market_download).show();
            // The notifier is given appName, which becomes its notification title.
            downloader.startDownload(fileCode, url, fileName, new ApkDownloadNotifier(this, appName));
        }
    }

    final String formatPercent(int currentValue, int maxValue) {
        DecimalFormat format = new DecimalFormat("0.00%");
        // Yields the plain ratio, which the percent pattern scales by 100: 1 of 4 gives 0.25,
        // formatted as 25.00%.
        return format.format(currentValue * 100.00D / (maxValue * 100.00D));
    }

    public void onDestroy() {
        super.onDestroy();
        stopSelf();
    }

}
