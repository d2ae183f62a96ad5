package com.talridex.assets;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a long toast; posted to the UI thread, since a toast can't be shown from the copy's
 * background thread.
 */
final class ToastTask implements Runnable {
    private final Context context;
    private final String text;

    ToastTask(Context context, String text) {
        this.context = context;
        this.text = text;
    }

    public void run() {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }
}
