/*
 * Carries one HTTP request over a shared Apache HttpClient and reports its progress through the
 * native httpCallBack. On first use the constructor builds the process-wide client, and every time
 * it adds an explicit 443 port to https URLs that lack a port. launch waits for the GPRS setup,
 * sets or clears the proxy on the shared client and starts an HttpRequestThread. That thread's
 * HttpResponseHandler fills response, entity, contentStream and the two flags, and read then pulls
 * body bytes from contentStream. close only silences further callbacks and trims idle pooled
 * connections.
 */
package com.talridex.net;

import android.net.Proxy;
import android.util.Log;

import com.talridex.device.DeviceInfo;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.ByteArrayBuffer;

public final class HttpConnection
{
    // HTTP response states
    public static final int HTTP_RESPONSE_START = 10000000;

    public static final int HTTP_RESPONSE_END = 10000001;

    public static final int HTTP_PROGRESS = 10000002;

    public static final int HTTP_HEADERS = 10000003;

    public static final int HTTP_TIMEOUT = 10000004;

    public static final int HTTP_ERROR = 10000005;

    public static final String USER_AGENT_HEADER = "User-Agent";

    public static final String USER_AGENT_BACKUP_HEADER = "User-Agent-Backup";

    public static final String WIFI_TYPE_NAME = "WIFI";

    private static final String HTTPS_PREFIX = "https://";

    /**
     * Appended by normalizeHttpsUrl when an https URL has no explicit port.
     */
    private static final String HTTPS_PORT = "443";

    private static final int CONNECT_TIMEOUT_MS = 60000;
    // HTTP response reader states
    public static final int READ_EOF = -1;

    /**
     * read returns either a byte count above zero or one of these codes, so the codes must stay
     * zero or negative.
     */
    public static final int READ_ERROR = -2;

    public static final int READ_NOT_READY = 0;

    /**
     * Shared by every HttpConnection and built once, by the first constructor call; launch changes
     * its proxy parameter.
     */
    static HttpClient httpClient;

    /**
     * Built lazily by initUserAgent unless setUserAgent has already replaced it; the same value
     * goes to every request.
     */
    static StringBuilder userAgent = null;

    HttpParameters parameters;

    HttpResponse response;

    HttpEntity entity;  

    InputStream contentStream;

    /**
     * Written by HttpResponseHandler on the request thread and read by read(); responseReady turns
     * true only after contentStream and ioError are set.
     */
    boolean responseReady, ioError;

    private boolean closed;

    public HttpConnection(HttpParameters params)
    {
        parameters = params;
        responseReady = false;
        closed = false;
        ioError = false;
        // initialize shared HTTP client
        if (httpClient == null)
        {
            BasicHttpParams httpParam = new BasicHttpParams();

            // Allows up to 20 pooled connections in total, across all HttpConnection objects.
            ConnManagerParams.setMaxTotalConnections(httpParam, 20);
            HttpConnectionParams.setConnectionTimeout(httpParam,
                    CONNECT_TIMEOUT_MS);
            HttpConnectionParams.setSoTimeout(httpParam, CONNECT_TIMEOUT_MS);
            HttpConnectionParams.setSocketBufferSize(httpParam, 8192);
            
            HttpClientParams.setRedirecting(httpParam, true);
            HttpProtocolParams.setUserAgent(httpParam, "xface");

            SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(new Scheme("http", PlainSocketFactory
                    .getSocketFactory(), 80));
            schemeRegistry.register(new Scheme("https", new TlsSocketFactory(),
                    443));
            connectionManager = new ThreadSafeClientConnManager(httpParam,
                    schemeRegistry);
            httpClient = new DefaultHttpClient(connectionManager, httpParam);
        }

        normalizeHttpsUrl();
    }

    private static ClientConnectionManager connectionManager;

    private void normalizeHttpsUrl()
    {
        String url = parameters.getUrlStr();
        String lowerUrl = url.toLowerCase();

        if (lowerUrl.startsWith(HTTPS_PREFIX)
                && !lowerUrl.matches(HTTPS_PREFIX + ".*:\\d+.*"))
        {
            // The first slash after the scheme ends the host part; if there is none, the URL is
            // only scheme and host.
            int pos = url.indexOf("/", HTTPS_PREFIX.length());

            if (pos == -1)
            {
                parameters.setUrlStr(url + ":" + HTTPS_PORT);
            }
            else
            {
                parameters.setUrlStr(url.substring(0, pos) + ":"
                        + HTTPS_PORT + url.substring(pos));
            }
        }
    }

    /**
     * Runs on the request thread before each request; the first call builds "Android;DeviceId:"
     * followed by the manufacturer, a space, the model and a semicolon.
     */
    final void initUserAgent()
    {
        if (userAgent == null)
        {
            userAgent = new StringBuilder("Android;DeviceId:");
            userAgent.append(DeviceInfo.getManufacturer());
            userAgent.append(" ");
            userAgent.append(DeviceInfo.getModel());
            userAgent.append(";");
        }
    }

    public static void setUserAgent(String name)
    {
        userAgent = new StringBuilder(name);
    }

    /**
     * Does not abort a request that is already running; it stops callbacks and closes pooled
     * connections that have been idle for three seconds or more.
     */
    public void close()
    {
        Log.d("xface", "HttpConnection close()!");
        closed = true;
        httpClient.getConnectionManager().closeIdleConnections(3,
                TimeUnit.SECONDS);
    }

    public void doHttpCallBack(int session, int state, int notifyCallBack)
    {
        if (!closed)
        {
            httpCallBack(session, state, notifyCallBack);
        }
    }

    /**
     * Rebuilds a raw header block: the status line and each header on its own CRLF-terminated
     * line, then a blank line. Needs a response already set by HttpResponseHandler.
     */
    public byte[] getResponseHeader()
    {
        ByteArrayBuffer buf = new ByteArrayBuffer(64);
        byte[] data;
        data = response.getStatusLine().toString().concat("\r\n") //$NON-NLS-1$
                .getBytes();
        buf.append(data, 0, data.length);

        for (Header header : response.getAllHeaders())
        {
            data = header.toString().concat("\r\n").getBytes(); //$NON-NLS-1$
            buf.append(data, 0, data.length);
        }

        data = "\r\n".getBytes(); //$NON-NLS-1$
        buf.append(data, 0, data.length);
        return buf.toByteArray();
    }

    /**
     * Implemented in native code; receives the session handle, a state such as HTTP_RESPONSE_START
     * and the notify value from HttpParameters.
     */
    public native void httpCallBack(int session, int stat, int notifyCallBack);

    public void launch()
    {
        // The thread is created now but started last, so the proxy chosen below is in place before
        // the request runs.
        Thread thread = new HttpRequestThread(this);
        // Waiting here means useWapProxy reflects the finished reachability probe, or whatever
        // state it holds after the 60 s cap.
        DataNetworkUtils.waitInitGprsFinished();
        if (DataNetworkUtils.useWapProxy)
        {
            Log.i("xface", "Set proxy for http connection!");
            // The proxy is stored on the shared client, so it also applies to later requests of
            // every other connection, until a launch finds that no proxy is needed.
            HttpHost proxy = new HttpHost(System.getProperty("wapProxyHost", "10.0.0.172"),
                    Integer.getInteger("wapProxyPort", 80));
            HttpConnection.httpClient.getParams().setParameter(
                    ConnRoutePNames.DEFAULT_PROXY, proxy);
        }
        else
        {
            if (DataNetworkUtils.needSetProxy())
            {
                Log.i("xface", "Set proxy for http connection!");
                String host = Proxy.getDefaultHost();
                int port = Proxy.getDefaultPort();
                // With no default host or port, nothing is set or removed, and the client keeps
                // whatever proxy it had.
                if (null != host && -1 != port)
                {
                    HttpHost proxy = new HttpHost(host, port);
                    HttpConnection.httpClient.getParams().setParameter(
                            ConnRoutePNames.DEFAULT_PROXY, proxy);
                }
            }
            else
            {
                // A proxy set for an earlier network must not outlive it.
                HttpConnection.httpClient.getParams().removeParameter(
                        ConnRoutePNames.DEFAULT_PROXY);
            }
        }
        thread.start();
    }

    /**
     * Returns the bytes read into buffer; READ_EOF while no response has been handled; READ_ERROR
     * if the stream could not be opened or a read throws; and READ_NOT_READY when there is no
     * body. At the end of the body the entity is consumed and READ_NOT_READY, which is zero, is
     * returned rather than READ_EOF.
     */
    public int read(byte[] buffer)
    {
        int bytesRead = 0;
        if (!responseReady)
        {
            bytesRead = READ_EOF;
        }
        else if (contentStream == null)
        {
            if (ioError)
            {
                bytesRead = READ_ERROR;
            }
            else
            {
                bytesRead = READ_NOT_READY;
            }
        }
        else
        {
            try
            {
                bytesRead = contentStream.read(buffer);
                if (bytesRead == -1)
                {
                    entity.consumeContent();
                    bytesRead = READ_NOT_READY;
                }
            }
            catch (Exception e)
            {
                bytesRead = READ_ERROR;
            }
        }
        return bytesRead;
    }
}
