/*
 * Downloads a theme archive over HTTP, installs it through ThemeManager, and reports progress and
 * result to bound clients over Binder. onStart runs on the main thread and records each package in
 * activeDownloads before queuing it. onHandleIntent then runs one download at a time on the
 * IntentService worker thread and removes the entry when done. Bound clients read progress through
 * ThemeDownloadImpl, which looks up the same map.
 */
package com.pritatec.touch.theme.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.pritatec.touch.theme.bean.Skin;
import com.pritatec.touch.theme.plugin.ThemeManager;
import com.pritatec.touch.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class ThemeDownLaodService extends IntentService {

	/**
	 * Set through the binder interface and cleared on unbind; resultCallback receives progress and
	 * results, while completionCallback hears only about a result of 200.
	 */
	protected ThemeDownloadCallback resultCallback, completionCallback;
	final HashMap<String, DownloadProgress> activeDownloads = new HashMap<String, DownloadProgress>();
	private ThemeDownload.ThemeDownloadStub binder = new ThemeDownloadImpl(
			this);

	public ThemeDownLaodService() {
		super("theme_downlaod_service");
	}

	@Override
	public void onStart(Intent intent, int startId) {
		String packageName = intent.getStringExtra("PACKAGENAME");
		// A package that is already queued or downloading is not queued again; only this start
		// request is stopped.
		if (activeDownloads.containsKey(packageName)) {
			stopSelf(startId);
		} else {
			activeDownloads.put(packageName, new DownloadProgress());
			super.onStart(intent, startId);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		resultCallback = null;
		completionCallback = null;
		return super.onUnbind(intent);
	}

	@Override
	protected void onHandleIntent(Intent serviceIntent) {

		Skin info = (Skin) serviceIntent.getParcelableExtra("THEMEINFO");
		// Stays 405 unless the server answers 2xx and downloadFile returns another code.
		int resultCode = 405;
		String packageName=info.packageName;
		HttpURLConnection con = null;
		try {
			String url = info.downloadUrl;
			con = (HttpURLConnection) new URL(url).openConnection();
			con.setRequestMethod("GET");
			int responseCode = con.getResponseCode();
			if (responseCode >= 200 && responseCode < 300) {// 网络返回成功
				InputStream responseIn = con.getInputStream();
				int contentLength = con.getContentLength();
				resultCode = downloadFile(url, responseIn, contentLength,
						packageName, serviceIntent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (con!=null) {
				con.disconnect();
			}
		}

		if (resultCallback != null) {
			try {
				resultCallback.onResult(packageName, resultCode);
			} catch (RemoteException e) {
			}
		}

		// completionCallback fires only when the result code is exactly 200.
		if (resultCode == 200 && completionCallback != null) {
			try {
				completionCallback.onComplete();
			} catch (Exception e) {
			}
		}
		// Removing the entry lets a later start request for the same package be queued again.
		activeDownloads.remove(packageName);
	}
	
	
	private int downloadFile(String url, InputStream responseIn, int streamLength,String packageName, Intent serviceIntent){
		int index = url.lastIndexOf(File.separator);
		String parent = FileUtils.tempDir;
		String fileName = url;
		if (index >= 0) {
			fileName = fileName.substring(index + 1, fileName.length());
		}
		File targetFile = new File(parent, fileName);
		File parentFile = targetFile.getParentFile();
		if (!parentFile.exists()) {
			parentFile.mkdirs();
		}
		int resultCode = 405;
		FileOutputStream fileOut = null;
		try {
			fileOut = new FileOutputStream(targetFile);
			byte[] buffer = new byte[8192];
			int read;
			float totalDone = 0;
			DownloadProgress progress = activeDownloads.get(packageName);
			progress.progress = 0;
			while (true) {
				read = responseIn.read(buffer);
				if (read == -1) {// 下载完成
					break;
				}
				fileOut.write(buffer, 0, read);
				totalDone += read;
				// Percent of the reported content length, so 4096 of 8192 bytes gives 50.0; the
				// same value is stored for getProgress.
				float percent = progress.progress = (totalDone * 100 / streamLength);
				if (resultCallback != null) {
					try {
						resultCallback.onProgress(packageName, percent);
					} catch (Exception e) {
					}
				}
			}
			ThemeManager manager = ThemeManager.getInstance();
			resultCode = manager.installTheme(targetFile, packageName);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fileOut != null) {
				try {
					fileOut.flush();
					fileOut.close();
				} catch (IOException e) {
				}
			}
			if (responseIn != null) {
				try {
					responseIn.close();
				} catch (IOException e) {
				}
			}
			// The temporary file is deleted on every path, so installTheme must be finished with
			// it before it returns.
			targetFile.delete();
		}
		return resultCode;
	}
	

	final class DownloadProgress {
		float progress;

		private DownloadProgress() {
		}
	}

}
