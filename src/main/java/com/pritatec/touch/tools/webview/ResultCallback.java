/*
 * Receives the result of each script run by KGWebView.runJavascript and passes it to onResult,
 * which does nothing.
 */
package com.pritatec.touch.tools.webview;

import android.webkit.ValueCallback;

class ResultCallback implements ValueCallback<String> {
    final KGWebView webView;

    ResultCallback(KGWebView view) {
        this.webView = view;
    }

    @Override
    public void onReceiveValue(String value) {
        onResult(value);
    }

    public void onResult(String value) {

    }
}
