/*
 * Shows the sign-in page in a WebView and passes page events to WeiboWebViewClient, which reads
 * and clears this activity's awaitingCode flag and calls showProgress and hideProgress. onCreate
 * must run initViews before setupWebView, because setupWebView uses the webView field that
 * initViews sets. Back presses go to BackKeyListener.
 */
package com.talridex.weibo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.cdzlxt.cupmpcircle.R;

/**
 * Hosts the authorization page. The client reports one outcome, the code or a failure, then stops
 * checking pages.
 */
public class WebViewActivity extends Activity {
    /** 显示网页的view */
    WebView webView;
    private WeiboWebViewClient webViewClient;

    /** 授权回调地址中包含的作为是否授权标志的内容 */
    final String codeMarker = "/?code=";
    /** 是否仍在等待获取code */
    boolean awaitingCode = true;

    View progressView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);
        initViews();
        setupWebView();
    }

    /**
     * Goes through runOnUiThread, so the client may call it from any thread.
     */
    final void showProgress() {
        runOnUiThread(new ShowProgressRunnable(this));
    }

    final void hideProgress() {
        runOnUiThread(new HideProgressRunnable(this));
    }

    public void initViews() {
        // 设置控件属性
        webView = (WebView) findViewById(R.id.webView);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);

        // Focus lets the key listener that setupWebView attaches receive the back key.
        webView.requestFocus();
        WebSettings webSettings = webView.getSettings();
        // 显示内置控件
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        webSettings.setBuiltInZoomControls(true);
        // Each load goes to the network, never to the cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        progressView = findViewById(R.id.progressView);

    }

    /** 初始化webview相关数据，加载授权页面 */
    public void setupWebView() {
        // 设置webViewClient用于拦截处理重定向url
        webViewClient = new WeiboWebViewClient(this);
        webView.setWebViewClient(webViewClient);
        CookieSyncManager.createInstance(this);
        // WeiBo.startAuthorize builds this URL before it starts this activity.
        webView.loadUrl(WeiBo.authorizeUrl);
        webView.setOnKeyListener(new BackKeyListener(this));
    }

}
