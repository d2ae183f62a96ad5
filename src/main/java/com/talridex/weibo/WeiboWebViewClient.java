package com.talridex.weibo;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class WeiboWebViewClient extends WebViewClient {
    final WebViewActivity activity;

    WeiboWebViewClient(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        activity.hideProgress();
        // This flag makes the success callback fire only once, even if the redirect page finishes
        // again.
        if (activity.awaitingCode) {
            if (url.contains(WeiBo.redirectUri + activity.codeMarker)) {
                String code = url.substring(url.indexOf("=") + 1);
                WeiBo.weiboSuccessCallBack(WeiBo.callbackId, code);
                activity.awaitingCode = false;
            }
        }
        super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        activity.showProgress();
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // One outcome per sign-in: no failure once the code is reported, nor for the redirect page
        // that carries the code (it may not load; onPageFinished still reports the code).
        if (activity.awaitingCode && !failingUrl.contains(WeiBo.redirectUri + activity.codeMarker)) {
            WeiBo.weiboFailCallBack(WeiBo.callbackId, description);
            activity.awaitingCode = false;
        }
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The URL is loaded in this same WebView, so each redirect also reaches onPageFinished.
        // Returning true keeps the WebView from loading it a second time.
        activity.showProgress();
        view.loadUrl(url);
        return true;
    }
}
