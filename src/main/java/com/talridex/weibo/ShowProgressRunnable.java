/*
 * Posted by showProgress; makes the progress view visible when a page starts or a redirect is
 * followed.
 */
package com.talridex.weibo;

import android.view.View;

final class ShowProgressRunnable implements Runnable {
    final WebViewActivity activity;

    ShowProgressRunnable(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.progressView.setVisibility(View.VISIBLE);
    }
}
