/*
 * Lets the back key walk back through the WebView's page history, consuming the press only when
 * there is an earlier page; otherwise it returns false, leaving the event to default handling.
 */
package com.talridex.weibo;

import android.view.KeyEvent;
import android.view.View;

final class BackKeyListener implements View.OnKeyListener {
    final WebViewActivity activity;

    BackKeyListener(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only key-down is acted on, so the matching key-up returns false and one press moves back
        // one page.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK && activity.webView.canGoBack()) {
                activity.webView.goBack();
                return true;
            } else {
                return false;
            }
        }
        return false;
    }
}
