package com.talridex.device;

import android.content.Context;

/**
 * Builds the application list off the UI thread and passes it to native code with
 * AppManager.getAppInfosCompletedNotify.
 */
final class AppInfoThread extends Thread {
    final Context context;

    AppInfoThread(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        String[] appInfo = AppManager.getApplicationList(context);
        AppManager.getAppInfosCompletedCallback(AppManager.getAppInfosCompletedNotify, appInfo);
    }
}
