/*
 * A background thread that runs DataNetworkUtils.openGprsConnection once, then clears
 * DataNetworkUtils.gprsInitThread so that later waits return at once.
 */
package com.talridex.net;

import android.content.Context;

final class GprsInitThread extends Thread
{
    final Context context;

    GprsInitThread(Context context)
    {
        super();
        this.context = context;
    }

    @Override
    public void run()
    {
        DataNetworkUtils.openGprsConnection(context);
        DataNetworkUtils.gprsInitThread = null;
    }
}
