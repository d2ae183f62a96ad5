/*
 * Receives the response inside HttpClient.execute and hands it to the HttpConnection. It stores
 * the response, entity and content stream, then signals HTTP_RESPONSE_START and HTTP_RESPONSE_END
 * through the connection's callback.
 */
package com.talridex.net;

import android.util.Log;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ResponseHandler;

class HttpResponseHandler implements ResponseHandler
{
    final HttpConnection connection;

    HttpResponseHandler(HttpConnection connect)
    {
        connection = connect;
    }

    public byte[] processResponse(HttpResponse response)
    {
        int session = connection.parameters.getSessionHandle();
        int notifyCallBack = connection.parameters.getNotifyCallBack();
        // response start
        connection.response = response;
        // Cleared before the start callback, so a read made during that callback returns READ_EOF.
        connection.responseReady = false;
        connection.doHttpCallBack(session, HttpConnection.HTTP_RESPONSE_START, notifyCallBack);
        // get stream for reading content
        connection.entity = connection.response.getEntity();
        connection.ioError = false;
        if (null != connection.entity)
        {
            try
            {
                connection.contentStream = connection.entity.getContent();
            }
            catch (IOException e)
            {
                connection.contentStream = null;
                Log.d("xface", e.getMessage());
                // ioError lets read tell a failed stream, which gives READ_ERROR, apart from an
                // empty body, which gives READ_NOT_READY.
                connection.ioError = true;
            }
        }
        else
        {
            connection.contentStream = null;
        }
        // Set only after contentStream and ioError, so read never sees the flag before the stream
        // is in place.
        connection.responseReady = true;
        // response ready
        connection.doHttpCallBack(session, HttpConnection.HTTP_RESPONSE_END, notifyCallBack);
        // HttpRequestThread does not use the return value.
        return null;
    }

    @Override
    public Object handleResponse(HttpResponse response)
    {
        return processResponse(response);
    }
}
