/*
 * Runs one HttpConnection's request on its own thread. It builds a GET or POST from the
 * connection's parameters, copies the caller's headers and adds the shared user agent. It then
 * executes the request on the shared client with an HttpResponseHandler, which reports back
 * through the connection. An unsupported method or a failed execution ends in an HTTP_ERROR
 * callback carrying the session handle and notify value.
 */
package com.talridex.net;

import android.util.Log;

import java.util.HashMap;
import java.util.Set;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.protocol.HTTP;

final class HttpRequestThread extends Thread
{
    final HttpConnection connection;

    HttpRequestThread(HttpConnection conn)
    {
        this.connection = conn;
    }

    @Override
    public void run()
    {
        HttpUriRequest request;
        // generate http request
        if (connection.parameters.getHttpMethod() == HttpParameters.METHOD_GET)
        {
            request = new HttpGet(connection.parameters.getUrlStr());
        }
        else if (connection.parameters.getHttpMethod() == HttpParameters.METHOD_POST)
        {
            HttpPost postRequest = new HttpPost(connection.parameters.getUrlStr());
            // A POST without data goes out with no body.
            if (null != connection.parameters.getPostData())
            {
                postRequest.setEntity(new ByteArrayEntity(connection.parameters.getPostData()));
            }
            request = postRequest;
        }
        else
        {
            // method not supported
            connection.doHttpCallBack(connection.parameters.getSessionHandle(),
                    HttpConnection.HTTP_ERROR, connection.parameters.getNotifyCallBack());
            return;
        }
        // add headers
        HashMap headers = connection.parameters.getHeaders();
        if (headers != null)
        {
            for (String key : (Set<String>) headers.keySet())
            {
                // Content-Length is left to HttpClient, which derives it from the entity, and
                // User-Agent is replaced by the shared value below.
                if (key.equals(HTTP.CONTENT_LEN) || key.equals(HttpConnection.USER_AGENT_HEADER))
                {
                    continue;
                }
                request.addHeader(key, (String) headers.get(key));
            }
        }
        // Builds the default user agent on first use, unless setUserAgent has already set one.
        connection.initUserAgent();
        request.addHeader(HttpConnection.USER_AGENT_HEADER, HttpConnection.userAgent.toString());
        request.addHeader(HttpConnection.USER_AGENT_BACKUP_HEADER, HttpConnection.userAgent.toString());
        // make request
        try
        {
            // execute runs the handler on this thread, so the callbacks from processResponse
            // happen before execute returns.
            connection.httpClient.execute(request, new
                    HttpResponseHandler(connection));
        }
        catch (NullPointerException nullException)
        {
            // A NullPointerException from the first attempt leads to exactly one retry of the same
            // request; if the retry fails, the failure is reported as HTTP_ERROR.
            try
            {
                connection.httpClient.execute(request, new
                        HttpResponseHandler(connection));
            }
            catch (Exception e)
            {
                e.printStackTrace();
                Log.d("xface", e + "  URL:" + connection.parameters.getUrlStr());
                connection.doHttpCallBack(connection.parameters.getSessionHandle(),
                        HttpConnection.HTTP_ERROR, connection.parameters.getNotifyCallBack());
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.d("xface", e + "  URL:" + connection.parameters.getUrlStr());
            connection.doHttpCallBack(connection.parameters.getSessionHandle(),
                    HttpConnection.HTTP_ERROR, connection.parameters.getNotifyCallBack());
        }
    }
}
