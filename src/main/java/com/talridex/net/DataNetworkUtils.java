/*
 * Decides how the app reaches the network: whether a mobile connection needs an HTTP proxy, and
 * whether requests must take the WAP route. initGprsConnection starts a GprsInitThread that runs
 * openGprsConnection, which probes reachability and sets the shared useWapProxy flag.
 * HttpConnection.launch calls waitInitGprsFinished before reading that flag, so the probe result
 * is in place before a request is routed. gprsInitThread is the only link between the starter and
 * the waiter, and the thread clears it itself when it ends. The remaining helpers query
 * ConnectivityManager through LaunchActivity.getInstance() and report network names, types and
 * availability.
 */
package com.talridex.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.talridex.activity.LaunchActivity;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

public final class DataNetworkUtils
{
    /**
     * Compared against the int returned by startUsingNetworkFeature in openGprsConnection; there
     * 0, 1 and 5 count as success and the other codes are logged.
     */
    private static final int APN_REQUEST_STARTED = 0;
    private static final int APN_ALREADY_ACTIVE = 1;
    private static final int APN_TYPE_NOT_AVAILABLE = 2;
    private static final int APN_REQUEST_FAILED = 3;
    private static final int APN_BUSY = 4;
    private static final int APN_REQUEST_PENDING = 5;

    /**
     * getConnectionTypes reports the platform's MOBILE type under this name and getConnectionName
     * maps it back, so callers see GPRS where the platform says MOBILE.
     */
    private static final String GPRS_TYPE_NAME = "GPRS";
    private static final String MOBILE_TYPE_NAME = "MOBILE";

    /**
     * Used as both the connect timeout and the read timeout of the reachability probe.
     */
    private static final int SHORT_TIMEOUT_MS = 30000;

    /**
     * Upper bound for the join in waitInitGprsFinished.
     */
    private static final int WAIT_TIMEOUT_MS = 60000;

    /**
     * Written by openGprsConnection on the init thread and read by HttpConnection.launch; true
     * sends requests through the WAP proxy address.
     */
    public static boolean useWapProxy = false;

    /**
     * Set by initGprsConnection and cleared to null by GprsInitThread.run on exit;
     * waitInitGprsFinished joins whatever thread it holds.
     */
    static Thread gprsInitThread = null;  

    /**
     * Returns true only if a connection to the probeUrl system property, or its default, opens
     * within the timeout; only the connect is tried and no response is read. Any exception,
     * including one from a malformed URL, yields false.
     */
    private static boolean isInternetReachable()
    {
        boolean reachable = false;

        boolean needSetProxy = needSetProxy();

        try
        {
            URL url = new URL(System.getProperty("probeUrl", "http://www.baidu.com/"));
            HttpURLConnection connection;

            // Mirrors needSetProxy, so the probe takes the same route that HttpConnection.launch
            // would pick for the platform proxy.
            if (needSetProxy)
            {
                connection = (HttpURLConnection) url.openConnection(new Proxy(
                        Proxy.Type.HTTP, new InetSocketAddress(
                                android.net.Proxy.getDefaultHost(), android.net.Proxy.getDefaultPort())));
            }
            else
            {
                connection = (HttpURLConnection) url.openConnection();
            }

            connection.setConnectTimeout(SHORT_TIMEOUT_MS);
            connection.setReadTimeout(SHORT_TIMEOUT_MS);
            connection.connect();
            connection.disconnect();
            reachable = true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            reachable = false;
        }

        return reachable;
    }

    /**
     * 根据网络类型，得到能使用的网络连接的名称
     * 
     * @param type 网络类型
     * @return 获取到的网络名称 ，如果没获取到，null
     */
    public static String getConnectionName(String type)
    {
        // Returns the subtype name of the first network whose type name equals type, after GPRS
        // has been mapped to MOBILE; a null type, or no match, returns null.
        if (type != null)
        {
            if (type.equals(GPRS_TYPE_NAME))
            {
                type = MOBILE_TYPE_NAME;
            }
            ConnectivityManager connectMgr = (ConnectivityManager) LaunchActivity
                    .getInstance().getSystemService(
                            Context.CONNECTIVITY_SERVICE);
            NetworkInfo[] info = connectMgr.getAllNetworkInfo();
            for (int i = 0; i < info.length; i++)
            {
                if (type.equals(info[i].getTypeName()))
                {
                    return info[i].getSubtypeName();
                }
            }
        }
        return null;
    }

    /**
     * 获得手机所有的网络连接名称，MOBILE 类型以 GPRS 返回
     * 
     * @return 获取到的网络连接名称
     */
    public static String[] getConnectionTypes()
    {
        ConnectivityManager connectMgr = (ConnectivityManager) LaunchActivity
                .getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] info = connectMgr.getAllNetworkInfo();
        // The result has one entry per NetworkInfo, in the order getAllNetworkInfo returns them,
        // with MOBILE renamed to GPRS.
        String[] types = new String[info.length];
        for (int i = 0; i < info.length; i++)
        {
            if (info[i].getTypeName().equals(MOBILE_TYPE_NAME))
            {
                types[i] = GPRS_TYPE_NAME;
            }
            else
            {
                types[i] = info[i].getTypeName();
            }
        }
        return types;
    }

    /**
     * Initialize the GPRS connection in a background thread.
     * The thread reference is kept in gprsInitThread until the initialization finishes.
     * @param context
     */
    public static void initGprsConnection(Context context)
    {
        GprsInitThread thread = new GprsInitThread(context);
        thread.start();
        gprsInitThread = thread;
    }

    /**
     * 检查手机当前连接的网络是否可用
     * 
     * @return true 可用 ，false 不可用
     */
    public static boolean isNetworkConnected()
    {
        ConnectivityManager con = (ConnectivityManager) LaunchActivity
                .getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo workinfo = con.getActiveNetworkInfo();
        // No active network counts as disconnected; otherwise the answer is the active network's
        // availability flag, unlike isRadioEnabled, which only needs an active network to exist.
        if (workinfo == null)
            return false;
        return workinfo.isAvailable();
    }

    /**
     * 检查手机设备网络
     * 
     * @param context
     * @return true，网络可用： false,网络不可用
     */
    public static boolean isRadioEnabled(Context context)
    {
        ConnectivityManager cm = (ConnectivityManager) LaunchActivity
                .getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null;
    }

    public static boolean needSetProxy()
    {
        boolean needProxy = false;

        NetworkInfo info = ((ConnectivityManager) LaunchActivity.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();

        // WIFI and USBNET connections, and networks with no extra info, return false.
        if (info != null && !HttpConnection.WIFI_TYPE_NAME.equals(info.getTypeName())
                && !"USBNET".equals(info.getTypeName()))
        {
            if (info.getExtraInfo() != null)
            {
                // For a CDMA subtype the answer depends only on the platform default proxy: true
                // when a host is set and the port is not -1.
                if (info.getSubtypeName().toLowerCase().contains("cdma"))
                {
                    final String host = android.net.Proxy.getDefaultHost();
                    final int port = android.net.Proxy.getDefaultPort();
                    if (null != host && -1 != port)
                    {
                        needProxy = true;
                    }
                }
                else
                {
                    // Other mobile networks need a proxy when their extra info contains "wap"; the
                    // test is case sensitive, so "abc.wap" gives true and "ABC.WAP" gives false.
                    if (info.getExtraInfo().contains("wap"))
                    {
                        needProxy = true;
                    }
                    else
                    {
                        needProxy = false;
                    }
                }
            }
        }

        return needProxy;
    }

    /**
     * Runs on the init thread. With an available network, a failed reachability probe sets
     * useWapProxy and requests the "wap" feature. launch then routes requests through the WAP
     * proxy address. Without an available network the "internet" feature is requested, and
     * failures are only logged.
     */
    public static void openGprsConnection(Context context)
    {
        ConnectivityManager cManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cManager.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isAvailable())
        {
            if (isInternetReachable())
            {
                useWapProxy = false;
            }
            else
            {
                useWapProxy = true;
                cManager.startUsingNetworkFeature(
                        ConnectivityManager.TYPE_MOBILE, "wap");
            }
        }
        else
        {
            useWapProxy = false;
            int result = cManager.startUsingNetworkFeature(
                    ConnectivityManager.TYPE_MOBILE, "internet");
            // Started, already active and pending all count as success; nothing here waits for the
            // connection to come up.
            switch (result)
            {
            case APN_ALREADY_ACTIVE:
            case APN_REQUEST_STARTED:
            case APN_REQUEST_PENDING:
                break;
            default:
                // A code outside the three listed cases leaves errMsg null and is logged as
                // "null"; for example, result 4 logs "Open GPRS connection error: APN busy now!".
                String errMsg = null;
                switch (result)
                {
                case APN_BUSY:
                    errMsg = "APN busy now!";
                    break;
                case APN_REQUEST_FAILED:
                    errMsg = "APN request failed!";
                    break;
                case APN_TYPE_NOT_AVAILABLE:
                    errMsg = "APN type not available!";
                    break;
                }
                Log.i("xface", "Open GPRS connection error: " + errMsg);
            }
        }
    }

    /**
     * To see if GPRS connection has been initialized.
     * Wait until initialization finish or timeout.
     */
    public static void waitInitGprsFinished()
    {
        // Blocks at most 60 s. After a timeout or an interrupt the caller goes on with whatever
        // useWapProxy holds.
        // Read once: the init thread clears the field when it ends.
        Thread thread = gprsInitThread;
        if (thread != null)
        {
            try
            {
                thread.join(WAIT_TIMEOUT_MS);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }
    }


}
