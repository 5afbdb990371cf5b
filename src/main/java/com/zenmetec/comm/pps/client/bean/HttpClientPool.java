/*
 * Lends out HttpClient instances from a commons-pool2 object pool, with one lazily built shared
 * pool reached through getInstance. Each client the inner factory builds uses that factory's
 * single PoolingClientConnectionManager, so the pool's clients share at most 100 connections and
 * 20 per route. The object pool separately caps how many clients are lent at once. Each getClient
 * must be paired with release, or the borrowed slot stays counted against the limit.
 */
package com.zenmetec.comm.pps.client.bean;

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
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * 客户端连接池
 *
 */
public class HttpClientPool {

    /**
     * Gets a fresh factory per instance, so each HttpClientPool owns its own connection manager;
     * the five-argument constructor replaces the default settings.
     */
    private final GenericObjectPool<HttpClient> pool = new GenericObjectPool(new HttpClientFactory());

    public HttpClientPool() {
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
         * Holder idiom: the JVM initializes this class, and so builds the shared pool, once and
         * thread-safely on the first getInstance call. 5000 ms is a five-second borrow wait;
         * 600000 ms is ten minutes idle.
         */
        private static HttpClientPool clientPool = new HttpClientPool(MAX_TOTAL, MAX_IDLE, MIN_IDLE,
                MAX_WAIT_MILLIS, MIN_EVICT_ABLEIDLETIMEMILLIS);
    }



    public static HttpClientPool getInstance() {
        return HttpClientPoolHoler.clientPool;
    }

    public HttpClientPool(int maxTotal, int maxIdle, int minIdle, long maxWaitMillis, long minEvictableIdleTimeMillis) {
        GenericObjectPoolConfig config = new GenericObjectPoolConfig();
        config.setMaxTotal(maxTotal);
        config.setMaxIdle(maxIdle);
        config.setMinIdle(minIdle);
        config.setMaxWaitMillis(maxWaitMillis);
        config.setMinEvictableIdleTimeMillis(minEvictableIdleTimeMillis);
        // With all three tests off, a client is lent or kept without any check on borrow, on
        // return or while idle.
        config.setTestOnBorrow(false);
        config.setTestOnReturn(false);
        config.setTestWhileIdle(false);
        pool.setConfig(config);
    }

    /**
     * 获得一个客户端
     *
     * @return HttpClient
     */
    public HttpClient getClient() {
        try {
            // Blocks up to maxWaitMillis once maxTotal clients are lent; a timeout or a factory
            // failure comes out as a RuntimeException wrapping the cause.
            return pool.borrowObject();
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * 释放客户端
     */
    public void release(HttpClient client) {
        // The client must be one borrowed from this pool and not yet returned, or commons-pool2
        // rejects it with an exception.
        pool.returnObject(client);
    }

    /**
     * 创建多连接客户端工厂
     */
    private class HttpClientFactory extends BasePooledObjectFactory<HttpClient> {

        /** 包含的客户端连接管理器 */
        private final PoolingClientConnectionManager pccm;

        HttpClientFactory() {

            SchemeRegistry schreg = new SchemeRegistry();
            schreg.register(new Scheme("http", 80, PlainSocketFactory.getSocketFactory()));
            schreg.register(new Scheme("https", 443, SSLSocketFactory.getSocketFactory()));
            // Built once per factory and given to every client it creates, so the connection
            // limits apply to all pooled clients together.
            pccm = new PoolingClientConnectionManager(schreg);
            pccm.setDefaultMaxPerRoute(20);
            pccm.setMaxTotal(100);
        }
        @Override
        public HttpClient create() throws Exception {

            return createHttpClient();
        }

        @Override
        public PooledObject<HttpClient> wrap(HttpClient client) {
            return new DefaultPooledObject<HttpClient>(client);
        }

        private HttpClient createHttpClient(){
            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setUserAgent(params, "TMRIHttpInvoker/1.1");
            // Requests with a body first send Expect: 100-continue and wait for the server's
            // go-ahead before sending it.
            HttpProtocolParams.setUseExpectContinue(params, true);
            // Both constants are seconds; times 1000 gives 30000 ms to connect and 30000 ms to
            // wait on each socket read.
            int REQUEST_TIMEOUT = CONNETION_TIMEOUT * 1000;
            int SO_TIMEOUT = READ_TIMEOUT * 1000;
            params.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, REQUEST_TIMEOUT);
            params.setParameter(CoreConnectionPNames.SO_TIMEOUT, SO_TIMEOUT);
            return new DefaultHttpClient(pccm, params);
        }

        private static final int READ_TIMEOUT = 30;

        private static final int CONNETION_TIMEOUT = 30;

    }

}
