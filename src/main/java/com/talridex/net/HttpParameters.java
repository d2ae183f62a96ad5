/*
 * Holds one request's method, URL, headers, body, session handle and notify value. Only the URL
 * can change after construction, through setUrlStr, which HttpConnection uses to add a default
 * https port.
 */
package com.talridex.net;

import java.util.HashMap;

public final class HttpParameters
{
    // request method
    public static final int METHOD_GET = 0;

    /**
     * Any method value other than METHOD_GET or METHOD_POST makes HttpRequestThread report
     * HTTP_ERROR without sending anything.
     */
    public static final int METHOD_POST = 1;

    /**
     * A raw map whose keys and values HttpRequestThread casts to String; it may be null when there
     * are no extra headers.
     */
    private HashMap headers; // request headers

    private int httpMethod; // Http request method

    private byte[] postData; // for POST method

    private int sessionHandle; // session handle

    private String urlStr; // URL of HTTP request

    private int notifyCallBack; // callback to notify

    public HttpParameters(int method, String url, HashMap header,
            byte[] data, int session, int callBack)
    {
        httpMethod = method;
        urlStr = url;
        headers = header;
        postData = data;
        sessionHandle = session;
        notifyCallBack = callBack;
    }

    public HashMap getHeaders()
    {
        return headers;
    }

    public int getHttpMethod()
    {
        return httpMethod;
    }

    public int getNotifyCallBack()
    {
        return notifyCallBack;
    }

    public byte[] getPostData()
    {
        return postData;
    }

    public int getSessionHandle()
    {
        return sessionHandle;
    }

    public String getUrlStr()
    {
        return urlStr;
    }

    public void setUrlStr(String url)
    {
        urlStr = url;
    }
}
