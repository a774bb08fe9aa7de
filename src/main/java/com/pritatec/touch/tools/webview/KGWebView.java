/*
 * WebView with its own thin progress bar, its own back and forward lists, local fallback pages on
 * load errors, and JSInterface bound as kkfunction. Each page start records currentUrl and runs a
 * UrlCheckTask. That task probes the URL off the main thread and pushes it onto backHistory unless
 * it redirects, is already listed or followed an error. goBack and goForward move URLs between the
 * two lists and load them. onDraw injects scripts that hide elements on a few sites.
 */
package com.pritatec.touch.tools.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.pritatec.touch.activity.BroswerResultActivity;
import com.pritatec.touch.util.AndroidUtils;
import com.pritatec.touch.util.DeviceUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;

public class KGWebView extends WebView implements JSInterface.ViewHost {
    /**
     * Shows the bar with the current value while loading and hides it at 100.
     */
    public class ProgressClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (progressEnabled) {
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (progressBar.getVisibility() == View.GONE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                }
            }
            super.onProgressChanged(view, newProgress);
        }

    };
    class PageClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Fallback pages never become currentUrl, so a JSInterface reload returns to the page
            // that failed.
            if (!errorUrl.equals(url) && !warnUrl.equals(url)) {
                currentUrl = url;
            }
            // Every start, including loads from goBack and goForward, gets a history check. The
            // check makes a network request, so it runs as a background task.
            new UrlCheckTask().execute(url);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads every link in this view; returning true tells the WebView the load is already
            // handled.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Lets an attached result activity pull data from the finished page; the field is null
            // until setResultActivity is called.
            if (resultActivity != null) {
                resultActivity.updateInputFromWeb();
            }
        }

        @Override
        public void onReceivedError(final WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Makes the pending history check skip recording; checkUrl clears the flag after each
            // run.
            errorOccurred = true;
            if (!DeviceUtil.isNetworkAvailable(getContext())) {
                loadUrl(warnUrl);
            } else {
                loadUrl(errorUrl);
            }
        }

    };

    class UrlCheckTask extends AsyncTask<String, Integer, Integer> {

        @Override
        protected Integer doInBackground(String... params) {
            return checkUrl(params);
        }

        @Override
        protected void onPostExecute(Integer result) {
            onCheckResult(result);
        }

        /**
         * Records params[0] at the head of backHistory only when all of these hold: it doesn't
         * redirect, doesn't contain the excluded path, isn't listed yet, isn't a fallback page,
         * and no error was flagged. A new entry clears forwardHistory. Example: with back [B, A]
         * and forward [C], loading D gives back [D, B, A] and an empty forward list.
         */
        protected Integer checkUrl(String... params) {
            String url = params[0];
            boolean redirect = isRedirect(url);
            if (!redirect && !url.contains("baidu.com/tcref.php?src=") && !backHistory.contains(url)) {
                if (!errorUrl.equals(url) && !warnUrl.equals(url) && !errorOccurred) {
                    backHistory.addFirst(url);
                    forwardHistory.clear();
                }
            }


            errorOccurred = false;
            return 0;
        }

        protected void onCheckResult(Integer result) {

        }

    }

    private boolean errorOccurred;
    private LinkedList<String> forwardHistory = new LinkedList<String>();
    /**
     * The head is the current page; checkUrl only adds URLs not yet listed.
     */
    private LinkedList<String> backHistory = new LinkedList<String>();
    private ProgressBar progressBar;
    private boolean progressEnabled = true;
    /**
     * Last started URL other than the fallback pages; JSInterface reloads it.
     */
    public String currentUrl;
    /**
     * Static, so the constructor's switch to the English pages applies to every instance.
     */
    public static String errorUrl = "file:///android_asset/web/error.html";
    public static String errorUrlEn = "file:///android_asset/web/error_en.html";
    public static String warnUrl = "file:///android_asset/web/warn.html";
    public static String warnUrlEn = "file:///android_asset/web/warn_en.html";
    private BroswerResultActivity resultActivity;
    private ScrollListener scrollListener;
    /**
     * A body containing both markers counts as a redirect in fetchStatusCode.
     */
    private String redirectScript = "window.location.replace";
    private String metaRefreshTag = "<meta http-equiv=\"refresh\" content=\"0;";

    public KGWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!AndroidUtils.isChineseLocale(getContext())) {
            errorUrl = errorUrlEn;
            warnUrl = warnUrlEn;
        }

        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        getSettings().setLoadWithOverviewMode(true);
        getSettings().setUseWideViewPort(true);
        getSettings().setSupportZoom(true);
        getSettings().setPluginState(WebSettings.PluginState.ON);
        setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        getSettings().setBuiltInZoomControls(true);
        getSettings().setDisplayZoomControls(false);
        // Overlaid as a child 8 pixels high at the view's top-left; onScrollChanged moves it.
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(LayoutParams.MATCH_PARENT, 8, 0, 0));
        addView(progressBar);
        setWebChromeClient(new ProgressClient());
        setWebViewClient(new PageClient());
        setDownloadListener(new DownloadHandler(this));
        addJavascriptInterface(new JSInterface(this), "kkfunction");

    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The bar follows the scroll offset, and so stays at the visible top, only while a
        // ScrollListener is set.
        if (scrollListener != null) {
            AbsoluteLayout.LayoutParams params = (LayoutParams) progressBar
                    .getLayoutParams();
            params.x = l;
            params.y = t;
            progressBar.setLayoutParams(params);
            scrollListener.onScrolled(l, t, oldl, oldt);
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Runs on every draw while the URL matches, so elements added after load are caught too.
        // Each script does nothing if its element is missing.
        if (getUrl() != null && (getUrl().startsWith("http://www.google.com") || getUrl().startsWith("https://www.google.com"))) {
            runJavascript("javascript:(function(){var obj=document.getElementById('fbar');if(obj){obj.style.display='none'};})()");
        }
        if (getUrl() != null && getUrl().startsWith("http://m.baidu.com/")) {
            runJavascript("javascript:(function(){var obj=document.getElementById('page-hd');if(obj){obj.style.display='none'};})()");
            runJavascript("javascript:(function(){var obj=document.getElementById('page-relative');if(obj){obj.style.display='none'};})()");
            runJavascript("javascript:(function(){var obj=document.getElementById('page-ft');if(obj){obj.style.display='none'};})()");
        }
        if (getUrl() != null && getUrl().startsWith("http://www.wtoutiao.com/")) {
            runJavascript("javascript:(function(){var obj=document.getElementById('cproIframe1Wrap');if(obj){obj.parentNode.removeChild(obj);}})()");
            runJavascript("javascript:(function(){var obj=document.getElementById('tanxmobile-outer-conmm_16497777_6028726_28516841');if(obj){obj.parentNode.removeChild(obj);}})()");
            // 移除导航栏
            runJavascript("javascript:(function(){var obj=document.getElementsByClassName('navbar navbar-fixed-top');if(obj){obj[0].parentNode.removeChild(obj[0]);}})()");
        }
        super.onDraw(canvas);
    }

    public void setScrollListener(ScrollListener listener) {
        this.scrollListener = listener;
    }


    /**
     * True when the status starts with 3, which covers real 3xx answers and the 300 reported for
     * marker pages. For example, 302 gives true, 200 gives false, and any failure gives false.
     */
    public boolean isRedirect(String url) {
        boolean result = false;
        String statusCodeStr;

        try {
            statusCodeStr = String.valueOf(fetchStatusCode(url));
            if (statusCodeStr.trim().startsWith("3")) {
                result = true;
            }

        } catch (Exception e) {

        }

        return result;
    }

    /**
     * Redirects are not followed, so a 3xx response is seen as itself. The code starts at 200, so
     * an unreachable URL reads as no redirect. A status already received survives a later read
     * failure, and an opened connection is closed in every case.
     */
    public int fetchStatusCode(String url) {
        int code = HttpURLConnection.HTTP_OK;
        HttpURLConnection connection = null;
        try {
            URL tempUrl = new URL(url);
            connection = (HttpURLConnection) tempUrl.openConnection();
            connection.setConnectTimeout(5000);
            connection.setInstanceFollowRedirects(false);
            connection.connect();
            code = connection.getResponseCode();
            // The whole body is read in 1 KB chunks so it can be searched for the markers.
            InputStream in = connection
                    .getInputStream();
            byte[] buffer = new byte[1024];
            StringBuffer strBuf = new StringBuffer();
            int len = 0;
            while ((len = in.read(buffer)) > 0) {
                strBuf.append(new String(buffer, 0, len));
            }

            String response = strBuf.toString();
            if (response != null && response.contains(redirectScript) && response.contains(metaRefreshTag)) {
                code = HttpURLConnection.HTTP_MULT_CHOICE;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        return code;
    }

    public void setResultActivity(BroswerResultActivity activity) {
        resultActivity = activity;
    }

    /**
     * Example: back [C, B, A] becomes back [B, A] with forward [C], and B is loaded; the history
     * check then finds B listed and changes nothing. With one entry left, the result activity, if
     * set, is closed instead.
     */
    @Override
    public void goBack() {
        if (backHistory.size() > 1) {
            forwardHistory.addFirst(backHistory.removeFirst());
            loadUrl(backHistory.getFirst());
        } else {
            if (resultActivity != null) {
                resultActivity.close();
            }
        }
    }

    @Override
    public void goForward() {
        // The page goes back onto backHistory before loading, so its history check finds it listed
        // and keeps forwardHistory intact.
        if (forwardHistory.size() > 0) {
            final String firstForward = forwardHistory.removeFirst();
            backHistory.addFirst(firstForward);
            loadUrl(firstForward);
        }
    }

    @Override
    public WebView getWebView() {
        return this;
    }

    @Override
    public String getCurrentUrl() {
        return currentUrl;
    }

    @SuppressLint("NewApi")
    private void runJavascript(String javascript) {
        // evaluateJavascript needs API 19; older versions load the script as a javascript: URL.
        if (Build.VERSION.SDK_INT >= 19) {
            evaluateJavascript(javascript, new ResultCallback(this));
        } else {
            loadUrl(javascript);
        }
    }
}
