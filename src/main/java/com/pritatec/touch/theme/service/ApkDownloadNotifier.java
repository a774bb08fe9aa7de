/*
 * Turns download events for one APK into a status-bar notification, then launches the package
 * installer. onStart must run first, because it creates the notification manager and builder that
 * onProgress, onSuccess and onError use. Progress updates are throttled. Failures go through a
 * DownloadHandler, so the failure toast runs on the thread that built this notifier.
 */
package com.pritatec.touch.theme.service;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;

import com.pritatec.touch.R;
import com.pritatec.touch.download.FileDownloader;

import java.io.File;

class ApkDownloadNotifier implements FileDownloader.DownloadListener {

	private final String fileName;
	/**
	 * Message code that DownloadHandler switches on; the two values must stay equal or the failure
	 * toast is never shown.
	 */
	private final int failureMessageId = 0x1002;
	private NotificationCompat.Builder builder;
	private Handler handler;
	final DownAPKService service;
	/**
	 * Replaced by hashCode() in onStart, so each notifier instance posts and cancels its own
	 * notification.
	 */
	private int notificationId = 0x10000;
	private NotificationManager notificationManager = null;
	private long lastUpdateTime = 0;

	ApkDownloadNotifier(DownAPKService service, String fileName) {
		this.service = service;
		this.fileName = fileName;
		// A no-argument Handler binds to the constructing thread's Looper; DownAPKService builds
		// this notifier from onStartCommand, so the toast runs on that thread.
		handler = new DownloadHandler(this);
	}


	@Override
	public void onSuccess(String filePath) {
		System.out.println("文件下载完成");
		Intent installIntent = new Intent(Intent.ACTION_VIEW);
		System.out.println(filePath);
		installIntent.setDataAndType(Uri.fromFile(new File(filePath)),"application/vnd.android.package-archive");
		// Needed because the installer activity is started from a Service context, not from an
		// Activity.
		installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		notificationManager.notify(notificationId, builder.build());
		service.startActivity(installIntent);
		notificationManager.cancel(notificationId);
	}

	@Override
	public void onStart() {
		this.notificationId = this.hashCode();
		System.out.println("开始下载文件");
		notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
		builder = new NotificationCompat.Builder(service.getApplicationContext());
		builder.setSmallIcon(R.drawable.ic_launcher_home);
		String titleInfo = service.getString(R.string.downapk_loading) + fileName;
		builder.setTicker(titleInfo);
		builder.setContentTitle(fileName);
		builder.setContentText(service.getString(R.string.downapk_loading_waiting));
		builder.setNumber(0);// 设置通知集合的数量
		builder.setAutoCancel(true);// 设置这个标志当用户单击面板就可以让通知将自动取消
		notificationManager.notify(notificationId, builder.build());
		lastUpdateTime = System.currentTimeMillis();
	}

	@Override
	public void onProgress(long maxValue, long currentValue) {
		long currTime = System.currentTimeMillis();
		// Rebuilds the notification at most once per 1.5 s; progress that arrives in between is
		// dropped.
		if (currTime - lastUpdateTime > 1500) {
			lastUpdateTime = System.currentTimeMillis();
			int intMaxValue = Long.valueOf(maxValue).intValue();
			int intCurrValue = Long.valueOf(currentValue).intValue();
			builder.setProgress(intMaxValue, intCurrValue, false);
			// For example, 500000 of 2000000 bytes gives 25.00%.
			builder.setContentInfo(service.formatPercent(intCurrValue, intMaxValue));
			notificationManager.notify(notificationId, builder.build());
		}
	}

	@Override
	public void onError(Exception e, String fileName) {
		System.out.println("文件下载失败");
		notificationManager.cancel(notificationId);
		handler.sendEmptyMessage(failureMessageId);
	}

}
