/*
 * Posted by hideProgress; hides the progress view but keeps its layout space (INVISIBLE, not
 * GONE).
 */
package com.talridex.weibo;

import android.view.View;

final class HideProgressRunnable implements Runnable {
    final WebViewActivity activity;

    HideProgressRunnable(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.progressView.setVisibility(View.INVISIBLE);
    }
}
