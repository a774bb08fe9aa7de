/*
 * Downloads a URL to a file on a new thread per call and reports start, progress, success or error
 * to a listener, always from the download thread. A concurrent map keyed by the caller's fid holds
 * each running task; startDownload adds the entry and the task removes it in its finally block,
 * and isDownloading reads that map.
 */
package com.pritatec.touch.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ConcurrentHashMap;

public class FileDownloader {

    /**
     * Concurrent because startDownload writes from the caller's thread while each download thread
     * removes its own key.
     */
    private ConcurrentHashMap<String, DownloadTask> downloads = new ConcurrentHashMap<String, DownloadTask>();

    public interface DownloadListener {

        public void onSuccess(String path);

        public void onError(Exception e, String msg);

        public void onProgress(long max, long progress);

        public void onStart();
    }

    /**
     * The thread is registered before it starts, so its removal at the end comes after. A repeated
     * fid starts another thread and replaces the map entry.
     */
    public void startDownload(String fid, String url,
                              String path, final DownloadListener listener) {

        DownloadTask downloadTask = new DownloadTask(fid, url, path, listener);
        downloads.put(fid, downloadTask);
        downloadTask.start();
    }

    class DownloadTask extends Thread {

        private DownloadListener listener;
        private String url;
        private String path;
        private String key;

        public DownloadTask(String fid, String url, String path,
                            final DownloadListener listener) {

            this.listener = listener;
            this.url = url;
            this.path = path;
            this.key = fid;
        }

        @Override
        public void run() {
            super.run();
            HttpURLConnection urlConn = null;
            URL address = null;
            try {
                // onStart is reported before connecting, so it fires even when the URL later
                // proves invalid.
                listener.onStart();
                address = new URL(url);
                urlConn = (HttpURLConnection) address.openConnection();
                // Connect and read each time out after 7000 ms; a timeout ends in onError.
                urlConn.setConnectTimeout(7000);
                urlConn.setReadTimeout(7000);
                urlConn.connect();
                int code = urlConn.getResponseCode();
                // Only 200 is accepted; any other status, such as 206 or 404, ends in onError with
                // the code in the message.
                if (code == 200) {
                    // 获取文件大小
                    long max = urlConn.getContentLength();
                    // 建立文件
                    File f = new File(this.path);
                    // A missing file gets its parent directories created first; an existing file
                    // is deleted and recreated so no old bytes remain.
                    if (!f.exists()) {
                        File parent = f.getParentFile();
                        if (!parent.exists()) {
                            parent.mkdirs();
                        }
                        f.createNewFile();
                    } else {
                        f.delete();
                        f = new File(this.path);
                        f.createNewFile();
                    }
                    InputStream inputStream = urlConn.getInputStream();
                    byte[] buffer = new byte[1024];
                    long total = 0;
                    FileOutputStream out = new FileOutputStream(f);
                    // Copies in chunks of up to 1024 bytes, reporting the running total after each
                    // chunk; the file is closed when read returns -1.
                    while (true) {
                        int read = inputStream.read(buffer);
                        if (read != -1) {
                            out.write(buffer, 0, read);
                            total += read;
                            listener.onProgress(max, total);
                        } else {
                            out.close();
                            break;
                        }
                    }

                    //如果总的下载字节数不一样, 则返回错误
                    if (total != max) {
                        listener.onError(new Exception("下载文件大小出错"), "下载文件大小出错");
                    } else {
                        listener.onSuccess(path);
                    }
                } else {
                    listener.onError(new Exception("状态码:" + code), "状态码:" + code);
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
                listener.onError(e, null);
            } catch (IOException e) {
                e.printStackTrace();
                listener.onError(e, null);
            } catch (Exception e) {
                e.printStackTrace();
                listener.onError(e, null);
            } finally {
                if (urlConn != null) {
                    urlConn.disconnect();
                }
                // Removal by key drops whichever task is mapped to this fid at that moment.
                FileDownloader.this.downloads.remove(key);
            }

        }
    }

    /**
     * True from startDownload until the task's finally block has run.
     */
    public boolean isDownloading(String fid) {
        return downloads.get(fid) != null;
    }
}
