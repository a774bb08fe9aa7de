/*
 * Script bridge that KGWebView registers under the name kkfunction, so page scripts can go back or
 * reload. Each call fetches the view from its ViewHost, posts the work onto the view and returns
 * to the page right away. back uses KGWebView's own history when the host view is one, and
 * otherwise finishes the hosting screen. flush reloads the host's last recorded page, or the
 * warning page when no network is available.
 */
package com.pritatec.touch.tools.webview;

import android.app.Activity;
import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.pritatec.touch.util.DeviceUtil;

public class JSInterface {
    private ViewHost host;
    /**
     * WARN_URL is what flush loads when offline. These fields are separate from KGWebView's
     * locale-switched errorUrl and warnUrl.
     */
    public static String ERROR_URL = "file:///android_asset/web/error.html";
    public static String WARN_URL = "file:///android_asset/web/warn.html";

    /**
     * Lets the bridge reach its view and the page to reload without depending on a concrete view
     * class.
     */
    public interface ViewHost {
        public WebView getWebView();
        public String getCurrentUrl();
    }


    public JSInterface(ViewHost control) {
        host = control;
    }

    // Page scripts call in on the JavaScript bridge's thread, so the WebView is used from a post to
    // its own thread.
    @JavascriptInterface
    public void back() {
        final WebView view = host.getWebView();
        if (view != null) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    // A KGWebView goes back through its own history list, which closes the result
                    // activity when nothing is left. Any other WebView ends its screen instead,
                    // which assumes its context is an Activity.
                    if (view instanceof KGWebView) {
                        view.goBack();
                    } else {
                        Context context = view.getContext();
                        if (context != null) {
                            ((Activity)context).finish();
                        }
                    }
                }
            });
        }
    }

    @JavascriptInterface
    public void flush() {
        final WebView view = host.getWebView();
        if (view != null) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    Context context = view.getContext();
                    if (context != null) {
                        // When offline, the warning page is shown instead of retrying. A KGWebView
                        // host never records a fallback page as its current URL, so a reload
                        // returns to the last real page.
                        if (!DeviceUtil.isNetworkAvailable(context)) {
                            view.loadUrl(WARN_URL);
                        } else {
                            view.loadUrl(host.getCurrentUrl());
                        }
                    }
                }
            });
        }
    }

    /**
     * Does nothing, so scripts may call it without effect.
     */
    @JavascriptInterface
    public void stopLoading() {
    }

}
