/*
 * Supplies TLS sockets for the https scheme of HttpConnection's shared client. Both socket paths
 * come from one SSLContext: a fresh connection in connectSocket and a TLS layer over an existing
 * socket. Each instance creates that context on first use, with a CertTrustManager over the
 * platform's default trust store. Both paths check the server certificate against the host name
 * before returning the socket. A failed name check closes the socket and rethrows the error.
 */
package com.talridex.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 对TLS协议的socket套接字的封装处理类 <br>
 * 此SocketFactory使用CertTrustManager进行服务器证书验证
 */
public class TlsSocketFactory implements LayeredSocketFactory, SocketFactory
{
    /**
     * Created lazily by getSslContext and reused for every socket this instance makes.
     */
    private SSLContext sslContext = null; // 安全传输的SSL上下文环境

    /**
     * 创建安全套接字的SSL 上下文
     * 
     * @return SSL 上下文
     * @throws IOException
     */
    private static SSLContext createSslContext() throws IOException
    {
        try
        {
            SSLContext context = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is offered, and a null random source
            // lets the provider pick its default.
            context.init(null, new TrustManager[] { new CertTrustManager(null) },
                    null);
            return context;
        }
        catch (Exception e)
        {
            // Only the message of the original exception is kept in the IOException.
            throw new IOException(e.getMessage());
        }
    }

    /**
     * 得到安全传输的SSL 上下文
     * 
     * @return SSL 上下文
     * @throws IOException
     */
    private SSLContext getSslContext() throws IOException
    {
        if (null == sslContext)
        {
            sslContext = createSslContext();
        }
        return sslContext;
    }

    @Override
    public Socket connectSocket(Socket sock, String host, int port,
            InetAddress localAddress, int localPort, HttpParams params)
            throws IOException
    {
        int connTimeout = HttpConnectionParams.getConnectionTimeout(params); // 连接超时时间
        int soTimeout = HttpConnectionParams.getSoTimeout(params); // Socket阻塞超时时间

        InetSocketAddress remoteAddress = new InetSocketAddress(host, port); // 服务器远程地址
        // A socket passed in must already be an SSLSocket; otherwise the cast throws
        // ClassCastException.
        SSLSocket sslsock = (SSLSocket) ((sock != null) ? sock : createSocket());// 连接的Socket套接字

        // Binds only when a local address or a positive port is requested; a negative port that
        // reaches here becomes 0.
        if ((localAddress != null) || (localPort > 0))
        {
            if (localPort < 0)
            {
                localPort = 0; // 使用自由端口
            }
            sslsock.bind(new InetSocketAddress(localAddress, localPort));
        }

        // 这里进行连接时候的服务器验证
        sslsock.connect(remoteAddress, connTimeout);
        sslsock.setSoTimeout(soTimeout);
        // Checked after connecting, so a host name mismatch fails the connection before HttpClient
        // sends anything.
        verifyHostname(sslsock, host);
        return sslsock;
    }

    /**
     * 校验服务器证书与主机名是否匹配，不匹配时关闭套接字并抛出异常
     * 
     * @param socket
     * @param host
     * @throws IOException
     */
    private static void verifyHostname(SSLSocket socket, String host)
            throws IOException
    {
        try
        {
            SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER.verify(host,
                    socket);
        }
        catch (IOException e)
        {
            try
            {
                socket.close();
            }
            catch (IOException ignored)
            {
            }
            // Errors from close are dropped, so the caller sees the verification failure itself.
            throw e;
        }
    }

    /**
     * 创建安全传输Socket
     * 
     * @return Socket安全传输
     */
    @Override
    public Socket createSocket() throws IOException
    {
        return getSslContext().getSocketFactory().createSocket();
    }

    /**
     * 在已有的Socket上创建安全传输Socket
     * 
     * @param socket
     * @param host
     * @param port
     * @param autoClose
     * @return
     * @throws IOException
     */
    @Override
    public Socket createSocket(Socket socket, String host, int port,
            boolean autoClose) throws IOException
    {
        // Wraps a socket that is already connected, for example one tunnelled through a proxy;
        // autoClose decides whether closing the TLS socket also closes the underlying one.
        SSLSocket sslsock = (SSLSocket) getSslContext().getSocketFactory()
                .createSocket(socket, host, port, autoClose);
        verifyHostname(sslsock, host);
        return sslsock;
    }

    /**
     * 处理id判断是否相等，处理HashMap、Hashtable的时候需要用 传输方式是这里面的字段类型是否同一个类型，如果是就认为相等
     * 
     * @return True 相等，False不等
     */
    @Override
    public boolean equals(Object obj)
    {
        // Every TlsSocketFactory compares equal to every other and shares one hash code, whatever
        // its SSL context; subclass instances never compare equal, because the class must match
        // exactly.
        return (obj != null) && obj.getClass().equals(TlsSocketFactory.class);
    }

    /**
     * 获的Hash值，处理HashMap、Hashtable的时候需要用 传输方式是这里面的字段类型是否同一个类型，如果是就认为相等
     * 
     * @return hash值
     */
    @Override
    public int hashCode()
    {
        return TlsSocketFactory.class.hashCode();
    }

    /**
     * 获的Socket是否安全传输，安全传输的类型是否SSL或TLS
     * 
     * @param socket
     *            创建安全传输的套接字
     * @return true 是,false 否
     */
    @Override
    public boolean isSecure(Socket socket)
    {
        // Returns true for any socket passed in.
        return true;
    }
}
