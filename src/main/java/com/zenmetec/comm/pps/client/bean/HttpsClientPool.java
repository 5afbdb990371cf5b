/*
 * Pools HttpClient instances for HTTPS calls, like HttpClientPool but with an https scheme built
 * from an explicitly initialized SSLContext and browser-compatible host name checks. One lazily
 * built shared pool is reached through getInstance. Each pool's factory creates one
 * PoolingClientConnectionManager that all of its clients share, capped at 100 connections and 20
 * per route, while the object pool caps how many clients are lent at once. Clients wait 30 seconds
 * to connect and 60 seconds per read, and each getClient must be matched by release.
 */
package com.zenmetec.comm.pps.client.bean;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;

import org.apache.commons.pool2.BasePooledObjectFactory;
import org.apache.commons.pool2.PooledObject;
import org.apache.commons.pool2.impl.DefaultPooledObject;
import org.apache.commons.pool2.impl.GenericObjectPool;
import org.apache.commons.pool2.impl.GenericObjectPoolConfig;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * 客户端连接池
 *
 *
 */
public class HttpsClientPool {

    /**
     * Each instance gets its own factory and so its own connection manager; the five-argument
     * constructor replaces the pool's default settings.
     */
    private final GenericObjectPool<HttpClient> sslPool = new GenericObjectPool<HttpClient>(new HttpClientFactory());

    public HttpsClientPool() {
    }

    /**
     * 单例持有者
     */
    private static class HttpClientPoolHoler {
        private static final Integer MAX_TOTAL = 100;
        private static final Integer MIN_IDLE = 10;
        private static final Integer MAX_IDLE = 50;
        private static final Integer MAX_WAIT_MILLIS = 5000;
        private static final Integer MIN_EVICT_ABLEIDLETIMEMILLIS = 600000;
        /**
         * Holder idiom: the JVM builds this shared pool once, thread-safely, on the first
         * getInstance call. 5000 ms is a five-second borrow wait; 600000 ms is ten minutes idle.
         */
        private static HttpsClientPool clientPool = new HttpsClientPool(MAX_TOTAL, MAX_IDLE, MIN_IDLE,
                MAX_WAIT_MILLIS, MIN_EVICT_ABLEIDLETIMEMILLIS);
    }

    public static HttpsClientPool getInstance() {
        return HttpClientPoolHoler.clientPool;
    }

    public HttpsClientPool(int maxTotal, int maxIdle, int minIdle, long maxWaitMillis, long minEvictableIdleTimeMillis) {
        GenericObjectPoolConfig config = new GenericObjectPoolConfig();
        config.setMaxTotal(maxTotal);
        config.setMaxIdle(maxIdle);
        config.setMinIdle(minIdle);
        config.setMaxWaitMillis(maxWaitMillis);
        config.setMinEvictableIdleTimeMillis(minEvictableIdleTimeMillis);
        // With all three tests off, clients are never checked on borrow, on return or while idle.
        config.setTestOnBorrow(false);
        config.setTestOnReturn(false);
        config.setTestWhileIdle(false);
        sslPool.setConfig(config);
    }

    /**
     * 取得客户端
     *
     * @return HttpClient
     */
    public HttpClient getClient() {
        try {
            // Blocks up to maxWaitMillis once maxTotal clients are lent; a timeout or a factory
            // failure is rethrown as a RuntimeException wrapping the cause.
            return sslPool.borrowObject();
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * 释放客户端
     */
    public void release(HttpClient client) {
        // The client must be one borrowed from this pool and not already returned, or
        // commons-pool2 rejects it with an exception.
        sslPool.returnObject(client);
    }

    /**
     * 创建https客户端工厂类
     */
    private class HttpClientFactory extends BasePooledObjectFactory<HttpClient> {

        /** 包含的客户端连接管理器 */
        private final PoolingClientConnectionManager pccm;

        @Override
        public HttpClient create() throws Exception {
            return createHttpsClient();
        }

        HttpClientFactory() {
            SSLContext sslContext = null;
            try {
                // Passing null key managers as well makes init take them from the highest-priority
                // installed provider, so client-side key material comes from the JVM defaults too.
                sslContext = SSLContext.getInstance("SSL");
                // 使用默认的TrustManager校验服务端证书
                sslContext.init(null, null, new SecureRandom());
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (KeyManagementException e) {
                e.printStackTrace();
            }
            // Host names are matched against the server certificate with browser-style wildcard
            // rules.
            X509HostnameVerifier hostnameVerifier = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;
            SSLSocketFactory sslSocketFactory = new SSLSocketFactory(sslContext, hostnameVerifier);

            SchemeRegistry schreg = new SchemeRegistry();
            schreg.register(new Scheme("http", 80, PlainSocketFactory.getSocketFactory()));
            schreg.register(new Scheme("https", 443, sslSocketFactory));
            // Shared by every client this factory creates, so the 100-connection and 20-per-route
            // limits hold across all of them together.
            pccm = new PoolingClientConnectionManager(schreg);
            pccm.setDefaultMaxPerRoute(20);
            pccm.setMaxTotal(100);
        }

        @Override
        public PooledObject<HttpClient> wrap(HttpClient client) {
            return new DefaultPooledObject<HttpClient>(client);
        }

        private HttpClient createHttpsClient() throws NoSuchAlgorithmException, KeyManagementException {

            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setUserAgent(params, "TMRIHttpInvoker/1.1");
            // Requests with a body first send Expect: 100-continue and wait for the server to
            // accept before sending it.
            HttpProtocolParams.setUseExpectContinue(params, true);
            // 30 * 1000 gives 30000 ms to connect and 60 * 1000 gives 60000 ms per socket read,
            // twice the read timeout HttpClientPool's clients use.
            int REQUEST_TIMEOUT = 30 * 1000;
            int SO_TIMEOUT = 60 * 1000;
            params.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, REQUEST_TIMEOUT);
            params.setParameter(CoreConnectionPNames.SO_TIMEOUT, SO_TIMEOUT);
            return new DefaultHttpClient(pccm, params);
        }

    }

}
