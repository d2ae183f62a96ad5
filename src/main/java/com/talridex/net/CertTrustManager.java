/*
 * Wraps the platform's default trust manager so that TLS certificate checks can be handed to an
 * object of this class. The constructor builds a TrustManagerFactory for the default algorithm
 * from the given key store and keeps the factory's first manager. Every check method forwards to
 * that manager unchanged. A null key store makes the factory fall back to the platform's default
 * trust store.
 */
package com.talridex.net;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * SSL协议的证书信任委托管理器
 */
public class CertTrustManager implements X509TrustManager
{
    /**
     * Set once by the constructor and never reassigned; if the factory's first manager is not an
     * X509TrustManager, the cast throws ClassCastException and no object is built.
     */
    private X509TrustManager delegate = null; // 安全传输信任的委托管理器

    /**
     * CertTrust构造函数
     * 
     * @param keyStore
     *            安全存储文件
     * @throws KeyStoreException
     *             安全文件错误异常
     * @throws NoSuchAlgorithmException
     *             密钥构造异常
     */
    public CertTrustManager(KeyStore keyStore) throws KeyStoreException,
            NoSuchAlgorithmException
    {
        // 默认安全传输算法
        String algorithm = TrustManagerFactory.getDefaultAlgorithm();
        // 安全传输的信任管理工厂
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(algorithm);
        // 初始化档案
        tmf.init(keyStore);
        // 得到信任管理器
        TrustManager tms[] = tmf.getTrustManagers();
        // 没有得到信任管理器
        if (0 == tms.length)
        {
            // An empty manager list surfaces as NoSuchAlgorithmException, the same type a caller
            // gets for an unknown algorithm.
            throw new NoSuchAlgorithmException("no trust manager found");
        }
        // 得到X509格式的信任管理器
        delegate = (X509TrustManager) tms[0];
    }

    @Override
    public void checkClientTrusted(X509Certificate[] cert, String authType)
            throws CertificateException
    {
        delegate.checkClientTrusted(cert, authType);
    }

    /**
     * 使用委托管理器验证服务器证书链，验证失败时抛出异常
     */
    @Override
    public void checkServerTrusted(X509Certificate[] cert, String authType)
            throws CertificateException
    {
        delegate.checkServerTrusted(cert, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers()
    {
        return delegate.getAcceptedIssuers();
    }
}
