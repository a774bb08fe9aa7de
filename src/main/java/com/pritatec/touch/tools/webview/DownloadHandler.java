/*
 * Handles WebView download requests by opening the download URL in an outside browser through the
 * view's context. The user agent, disposition, MIME type and length go unused.
 */
package com.pritatec.touch.tools.webview;

import android.webkit.DownloadListener;

import com.pritatec.touch.util.AndroidUtils;

class DownloadHandler implements DownloadListener {

    final KGWebView webView;

    DownloadHandler(KGWebView view) {
        this.webView = view;
    }


    @Override
    public void onDownloadStart(String url, String userAgent,
                                String contentDisposition, String mimetype, long contentLength) {
        AndroidUtils.openUrlInBrowser(webView.getContext(), url);
    }

}
