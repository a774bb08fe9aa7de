/*
 * Shows a web page or search results in a KGWebView, with an address box above it and a bottom bar
 * of back, forward, refresh and home buttons. onCreate reads the URL and KEYWORD extras and picks
 * a search engine by locale. initViews then wires the listeners and loads either the given URL or
 * a search URL. The showingUrl flag is set on each load and by updateInputFromWeb; it decides
 * whether touching the box swaps the page title for the current URL. Back presses step through the
 * web history and finish the activity when no history is left.
 */
package com.pritatec.touch.activity;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritatec.touch.LauncherApplication;
import com.pritatec.touch.R;
import com.pritatec.touch.tools.webview.KGWebView;
import com.pritatec.touch.util.AndroidUtils;
import com.pritatec.touch.util.DeviceUtil;
import com.pritatec.touch.util.SearchUtil;
import com.pritatec.touch.util.ToastUtil;

public class BroswerResultActivity extends BaseActivity implements TextWatcher, View.OnClickListener,
        View.OnTouchListener {

    /**
     * Public and not assigned in this class; while it is true, onKeyDown consumes the back key
     * without going back or closing.
     */
    public boolean backHandled;
    /**
     * True when the box should show the page URL rather than a title or a typed keyword; onTouch
     * reads it to decide whether to put webView.getUrl() into the box.
     */
    private boolean showingUrl = true;
    private String url;
    /**
     * Raw text from the KEYWORD extra or from the input box; it is replaced by its Uri-encoded
     * form just before a search URL is built.
     */
    private String keyword;
    KGWebView webView;
    EditText inputBox;
    private View clearButton;
    private ImageView searchButton;
    private boolean backToHome;
    /**
     * Kept so that releaseWebView can detach the web view from the inflated layout.
     */
    private ViewGroup root;

    // 当前是否将底部tab栏隐藏掉
    int state;
    // tab栏显示动画
    TranslateAnimation showAnim;
    // tab栏隐藏动画
    TranslateAnimation hideAnim;

    View bottomBar;

    /**
     * Chinese-locale search URL parts; onCreate replaces both together for any other locale, and
     * updateInputFromWeb matches page URLs against whichever prefix is active.
     */
    private String searchPrefix = "http://m.baidu.com/s?word=";
    private String searchSuffix = "&pu=sz%401321_480&wpo=btmfast";
    TextView.OnEditorActionListener editorListener = new SearchActionListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        root = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.broswer_result, null);
        // The locale is checked before initViews runs, so the first search already uses the right
        // engine.
        if (!AndroidUtils.isChineseLocale(this)) {
            searchPrefix = "http://www.google.com/search?q=";
            searchSuffix = "&safe=strict&prmd=ivn&ei=ldk5Vo-eKsar0AT4zp-ICg&start=10&sa=N";
        }
        setContentView(root);
        if (getIntent().hasExtra("KEYWORD")) {
            this.keyword = getIntent().getStringExtra("KEYWORD");
        }
        if(getIntent().hasExtra("isBackToHome")){
            backToHome = getIntent().getBooleanExtra("isBackToHome", false);
        }
        // Must run after setContentView, because it looks up views in the inflated root.
        initViews();

    }

    private void initViews() {
        bottomBar = findViewById(R.id.broswerButtom);
        this.clearButton = findViewById(R.id.btn_inputbox_clear_text);
        this.clearButton.setOnClickListener(this);
        this.searchButton = (ImageView) findViewById(R.id.btn_search);
        this.searchButton.setOnClickListener(this);
        this.inputBox = (EditText) findViewById(R.id.btn_inputbox);
        this.inputBox.setOnEditorActionListener(this.editorListener);
        this.inputBox.addTextChangedListener(this);
        this.inputBox.setOnTouchListener(this);
        findViewById(R.id.web_back).setOnClickListener(this);
        findViewById(R.id.web_forward).setOnClickListener(this);
        findViewById(R.id.web_refresh).setOnClickListener(this);
        findViewById(R.id.web_home).setOnClickListener(this);
        // Setting text fires onTextChanged, which shows the clear button; with no keyword no
        // change fires, so the button is hidden explicitly.
        if (!TextUtils.isEmpty(this.keyword)) {
            this.inputBox.setText(this.keyword);
        } else {
            hideClearButton();
        }

        this.webView = (KGWebView) findViewById(R.id.webview);
        this.webView.setResultActivity(this);

        // 设置动画效果为从下往上推出效果
        showAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        // Both animations move the bar by its own height over 300 ms: showAnim slides up from one
        // height below, and hideAnim slides down by one height.
        showAnim.setDuration(300);
        // 设置动画效果为从上往下推出效果
        hideAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
        hideAnim.setDuration(300);
        webView.setScrollListener(new BrowserScrollListener(this));
        webView.requestFocus();
        // A URL extra takes priority over the keyword. Without one, a search URL is built from the
        // encoded keyword.
        url = getIntent().getStringExtra("URL");
        if (!TextUtils.isEmpty(url)) {
            showingUrl = true;
            this.inputBox.setText(url);
            this.webView.loadUrl(url);
        } else {
            showingUrl = false;
            // For example, the keyword "a b" becomes "a%20b" before buildSearchUrl inserts it.
            this.keyword = Uri.encode(this.keyword);
            this.webView.loadUrl(buildSearchUrl());
        }
        // This runs after a load has started, so when offline the warning page replaces the
        // requested page while url still holds the requested address.
        if (!DeviceUtil.isNetworkAvailable(this)) {
            webView.loadUrl(KGWebView.warnUrl);
        }
    }

    /**
     * Puts the page title into the box. showingUrl becomes false when the page URL is empty or
     * contains searchPrefix (a search result page) and true otherwise, so a later touch reveals
     * the real URL only for ordinary pages.
     */
    public void updateInputFromWeb() {
        this.inputBox.setText(webView.getTitle());
        if (!TextUtils.isEmpty(webView.getUrl()) && !webView.getUrl().contains(searchPrefix)) {
            showingUrl = true;
        } else {
            showingUrl = false;
        }
    }

    /**
     * Also stores the result in url. The keyword is inserted as-is, e.g. "abc" gives prefix +
     * "abc" + suffix; onCreate and submitSearch encode it before calling.
     */
    private String buildSearchUrl() {
        url = searchPrefix + this.keyword + searchSuffix;
        return url;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_search: {
                submitSearch();
                break;
            }
            case R.id.btn_inputbox_clear_text: {
                this.inputBox.setText("");
                break;
            }
            case R.id.web_back: {
                // goBackOrExit finishes only on the warning page; the history check below still
                // runs afterwards, stepping back a page or closing.
                goBackOrExit();
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                } else {
                    exitPage();
                }
                break;
            }
            case R.id.web_forward: {
                if (webView != null) {
                    webView.goForward();
                }
                break;
            }
            case R.id.web_home: {
                exitPage();
                break;
            }
            case R.id.web_refresh: {
                // On the error or warning page a plain reload would only reload that page. Instead
                // this shows the warning page again while offline, or otherwise loads the web
                // view's currentUrl. If currentUrl is empty nothing happens.
                if (KGWebView.errorUrl.equals(webView.getUrl()) || KGWebView.warnUrl.equals(webView.getUrl())) {
                    if (!DeviceUtil.isNetworkAvailable(this)) {
                        webView.loadUrl(KGWebView.warnUrl);
                    } else if (!TextUtils.isEmpty(webView.currentUrl)) {
                        webView.loadUrl(webView.currentUrl);
                    }
                } else {
                    webView.reload();
                }
                break;
            }
            default: {
                // Reached only for a view id not listed above; it shows a loading toast while the
                // web view has no URL yet.
                if (TextUtils.isEmpty(webView.getUrl())) {
                    ToastUtil.makeToast(this, R.string.inputbox_isloading).show();
                    break;
                }
            }
        }
    }

    private void exitPage() {
        close();
    }

    /**
     * Finishes only when the warning page is showing and never steps back itself, so both callers
     * follow it with their own goBack or close logic.
     */
    private void goBackOrExit() {
        if (KGWebView.warnUrl.equals(webView.getUrl())) {
            close();
        }
    }

    public void close() {
        finish();
    }

    final void submitSearch() {
        // An empty box does nothing. When SearchUtil.resolveUrl returns a non-empty string, that
        // URL is loaded and echoed into the box. Otherwise the text is encoded and searched, and
        // the keyboard is hidden. For example, "a b" loads searchPrefix + "a%20b" + searchSuffix.
        if (!TextUtils.isEmpty(this.inputBox.getText())) {
            this.keyword = this.inputBox.getText().toString();
            String url = SearchUtil.resolveUrl(this.keyword);
            if (!TextUtils.isEmpty(url)) {
                showingUrl = true;
                this.webView.loadUrl(url);
                this.inputBox.setText(url);
            } else {
                showingUrl = false;
                this.keyword = Uri.encode(keyword);
                this.webView.loadUrl(buildSearchUrl());
                hideKeyboard(this, this.inputBox);
            }
        }
    }

    public void hideKeyboard(Context act, View editContext) {
        // peekDecorView returns null until the window's decor view exists; in that case no
        // keyboard can be showing, so nothing is done. act must be an Activity because of the cast
        // below.
        if (getWindow().peekDecorView() != null) {
            InputMethodManager inputManager = (InputMethodManager) ((Activity) act)
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(editContext.getWindowToken(), 0);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every back press returns true, so the system never handles it: with backHandled set
        // nothing happens, with web history the page steps back, and otherwise the activity
        // finishes. Other keys go to the superclass.
        boolean retVal = true;
        if (keyCode == KeyEvent.KEYCODE_BACK && backHandled) {
            retVal = true;
        }
        else if (keyCode == KeyEvent.KEYCODE_BACK && this.webView.canGoBack()) {
            goBackOrExit();
            webView.goBack();
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitPage();
        } else {
            retVal = super.onKeyDown(keyCode, event);
        }

        return retVal;
    }

    private void showClearButton() {
        this.clearButton.setVisibility(View.VISIBLE);
    }

    private void hideClearButton() {
        this.clearButton.setVisibility(View.GONE);
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // A null sequence counts as empty, so the clear button is visible exactly while the box
        // holds text.
        int textLength = s != null ? s.length() : 0;
        if (textLength == 0) {
            hideClearButton();
        } else {
            showClearButton();
        }
    }

    public void afterTextChanged(Editable s) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // On a finger-down in a non-empty box, unless the error or warning page is shown, this
        // puts in the current URL when showingUrl is set and selects all the text so that typing
        // replaces it. It returns false so the EditText still handles the touch itself.
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN: {
            if (!TextUtils.isEmpty(inputBox.getText()) && !KGWebView.errorUrl.equals(this.webView.getUrl()) && !KGWebView.warnUrl.equals(this.webView.getUrl())) {
                if (showingUrl) {
                    inputBox.setText(webView.getUrl());
                }
                if (!TextUtils.isEmpty(inputBox.getText()))
                {
                    inputBox.setSelection(inputBox.getText().length());
                }
                inputBox.setSelectAllOnFocus(true);
                inputBox.setCursorVisible(true);
                inputBox.selectAll();
            }
            break;
        }
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseWebView();
    }

    private void releaseWebView() {
        // The web view is removed from root and emptied of child views before destroy() is called.
        // A garbage collection is then requested, and LauncherApplication.killCurrentProcess is
        // called last.
        this.root.removeView(this.webView);
        this.webView.removeAllViews();
        this.webView.destroy();
        Runtime.getRuntime().gc();
        LauncherApplication.killCurrentProcess();
    }
}
