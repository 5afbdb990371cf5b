/*
 * Gives out Apache HttpClient instances that all share one static pooling connection manager, plus
 * builders for form-encoded POST, raw-stream POST and query-string GET requests. Callers get a
 * client from getHttpClient, build a request with a getHttpPost or getHttpGet method, execute it
 * themselves, and pass the HttpResponse to getResponseData. getResponseData flattens the status
 * line and body into a map under the public key constants. The pool limits and per-client
 * parameters are fixed in this class.
 */
package com.zenmetec.comm.pps.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 静态的httpClient工厂 实现连接池复用
 */
public class HttpClientFactory {

    private static final Logger                    _logger              = LoggerFactory.getLogger(HttpClientFactory.class);

    /**
     * A single manager is shared by every client from getHttpClient, so connections are pooled and
     * reused across all of them.
     */
    private static final PoolingClientConnectionManager clientManager        = new PoolingClientConnectionManager();

    /** HTTP 响应报文 的状态、主体、body等信息Key-Name **/
    public static final String                     HTTP_RESPONSE_STATUS_CODE         = "statusCode";
    /**
     * These strings are the keys of the map built by getResponseData.
     */
    public static final String                     HTTP_RESPONSE_STATUS_LINE         = "statusLine";
    public static final String                     HTTP_RESPONSE_REASON_PHRASE       = "reasonPhrase";
    public static final String                     HTTP_RESPONSE_PROTOCOL            = "protocol";
    public static final String                     HTTP_RESPONSE_BODY_DATA           = "responseData";

    // 设置连接池的最大连接数
    static{
        // At most 128 pooled connections in all and 16 per route; for example, with 20 requests
        // running at once to the same host, 4 wait until a connection is released.
        clientManager.setMaxTotal(128);
        // Increase max connection per route to 16
        clientManager.setDefaultMaxPerRoute(16);
    }

    /**
     * Only the static methods are used; the class is never instantiated.
     */
    private HttpClientFactory() {
    }

    /**
     * 获取一个HTTP Client 实例
     *
     * @param useProxy - whether set the default system value of network proxy 
     *                   if true，should set -Dhttp.proxyHost & -Dhttp.proxyPort on JVM 
     * @return
     */
    public static HttpClient getHttpClient(boolean useProxy) {
        
        // Each call creates a new client object around the shared manager, so clients are cheap
        // and the connections stay in the pool.
        final DefaultHttpClient client = new DefaultHttpClient(clientManager);
        final HttpParams params = new BasicHttpParams();
        setDefaultHttpParameters(params);
        // The client's parameters are replaced by a new set that holds only the timeouts and
        // socket options set below.
        client.setParams(params);
        
        // set the system default proxy
        if( useProxy ){
            setSystemDefaultProxy(client);
        }
        
        return client;
    }
    
    /**
     * set the system default proxy setting while using the httpclient
     *         
     * @param client
     */
    private static void setSystemDefaultProxy(HttpClient client){
        // These are plain JVM system properties; a proxy is set only when both are present.
        String proxyHost    = System.getProperty("http.proxyHost");
        String proxyPort    = System.getProperty("http.proxyPort");
        
        if( _logger.isDebugEnabled() ){
            _logger.debug("system default proxy setting:[proxyHost-"+proxyHost + ",proxyPort-"+proxyPort+"]");
        }
        
        if(null != proxyHost && null != proxyPort){
            // A non-numeric port such as "abc" makes parseInt throw NumberFormatException out of
            // getHttpClient.
            HttpHost proxy = new HttpHost(proxyHost, Integer.parseInt(proxyPort));
            client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
        }
        
    }

    /**
     * Set some default HTTP Parameters .
     *
     * @param params
     */
    private static void setDefaultHttpParameters(HttpParams params) {
        // Both values are milliseconds: 60 seconds to connect and 60 seconds of read inactivity.
        // Stale checking tests a pooled connection before reusing it.
        final int CONN_TIME_OUT = 60000;
        final int SOCKET_TIME_OUT = 60000;
        HttpConnectionParams.setConnectionTimeout(params, CONN_TIME_OUT);
        HttpConnectionParams.setSocketBufferSize(params, 1024);
        HttpConnectionParams.setSoKeepalive(params, true);
        HttpConnectionParams.setSoTimeout(params, SOCKET_TIME_OUT);
        HttpConnectionParams.setStaleCheckingEnabled(params, true);
    }

    /**
     * 获取默认utf-8编码的POST 请求实例
     *
     * @param uri
     * @param parameters
     * @return
     * @throws UnsupportedEncodingException
     */
    public static HttpPost getHttpPost( String uri , Map<String, Object> parameters) throws UnsupportedEncodingException {
        // A null charset falls through to UTF-8 in the overload below.
        return getHttpPost(uri,parameters, null);
    }

    /**
     * 获取一个需要指定请求编码的POST 请求
     * @param uri
     * @param parameters
     * @param charset
     * @return
     * @throws UnsupportedEncodingException
     */
    public static HttpPost getHttpPost( String uri , Map<String, Object> parameters, String charset) throws UnsupportedEncodingException {

        final HttpPost httpPost = new HttpPost(uri);
        final HttpParams params = new BasicHttpParams();
        httpPost.setParams(params);
        final List<NameValuePair> postParameters = new ArrayList<NameValuePair>();

        // parameters must not be null. Each entry becomes one form field in map iteration order,
        // and a null value is sent as an empty string; for example {a=null, n=5} encodes as
        // a=&n=5.
        final Set<String> keys = parameters.keySet();

        for(final String key : keys){
            postParameters.add(new BasicNameValuePair(key,parameters.get(key) == null ? "":parameters.get(key).toString()));
        }

        HttpEntity postEntity      = null;


        // Null or empty charset both mean UTF-8.
        if(null != charset && !"".equals(charset)){
            postEntity = new UrlEncodedFormEntity(postParameters, charset);
        }else{
            postEntity = new UrlEncodedFormEntity(postParameters, "UTF-8");
        }


        httpPost.setEntity(postEntity);

        return httpPost;
    }

    /**
     * 获取一个可以实现数据流传输的提交实例  ***注意，当前方法仅支持小文件的提交操作***
     * @param uri
     * @param objectParam
     * @return
     * @throws IOException
     */
    public static HttpPost getHttpPost(String uri, InputStream objectParam) throws IOException {

        final HttpPost httpPost = new HttpPost(uri);
        final HttpParams params = new BasicHttpParams();
        httpPost.setParams(params);

        // The declared content length is whatever available() reports at this moment, so the
        // stream's full size has to be readable up front, as with an in-memory stream.
        final HttpEntity postEntity                      =    new InputStreamEntity(objectParam, objectParam.available(), ContentType.APPLICATION_OCTET_STREAM);

        httpPost.setEntity(postEntity);

        return httpPost;
    }

    /**
     * 获取一个get请求
     * @param uri
     * @param parameters
     * @return
     * @throws UnsupportedEncodingException
     */
    public static HttpUriRequest getHttpGet(String uri , Map<String, Object> parameters) throws UnsupportedEncodingException {
        String url = uri;

        final List<NameValuePair> getParameters = new ArrayList<NameValuePair>();

        final Set<Entry<String, Object>> paramMap = parameters.entrySet();
        for(final Entry<String , Object> entry : paramMap){
            // As in the POST builder, a null value becomes an empty string.
            getParameters.add(new BasicNameValuePair(entry.getKey(), entry.getValue() == null ? "":entry.getValue().toString()));
        }

        URI _uri = null;
        try {
            // The encoded pairs are appended after "?"; for example "/p" with {q="a b"} gives
            // "/p?q=a+b", and an empty map leaves a trailing "?".
            _uri = new URI(url + "?" + URLEncodedUtils.format(getParameters, "utf-8"));
        } catch (final  URISyntaxException e) {
            e.printStackTrace();
        }

        if(_logger.isDebugEnabled()){
            _logger.debug("Http Get:uri="+_uri);
        }

        final HttpUriRequest _request = new HttpGet(_uri);
        // The Accept header prefers JSON but still accepts any type.
        _request.setHeader("Accept", "application/json, text/javascript, */*; q=0.01");
        return _request;
    }


    /**
     * 解析HTTP Response Message 的状态、Status Line、Protocol、以及数据正文
     * @param response
     * @return
     * @throws java.io.IOException
     */
    public static Map<String, Object> getResponseData(HttpResponse response) throws IOException {

        final Map<String, Object> responseDataMap = new HashMap<String, Object>();
        // Status code, full status line and reason phrase all come from the same StatusLine; for
        // example 200, "HTTP/1.1 200 OK" and "OK".
        responseDataMap.put(HTTP_RESPONSE_STATUS_CODE, response.getStatusLine().getStatusCode());
        responseDataMap.put(HTTP_RESPONSE_STATUS_LINE, response.getStatusLine().toString());
        responseDataMap.put(HTTP_RESPONSE_REASON_PHRASE, response.getStatusLine().getReasonPhrase());
        // Only the protocol name is stored, for example "HTTP", without the version numbers.
        responseDataMap.put(HTTP_RESPONSE_PROTOCOL, response.getProtocolVersion().getProtocol());

        final HttpEntity httpEntity = response.getEntity();
        StringBuilder responseData = null;
        if (httpEntity != null) {
            responseData = new StringBuilder();
            final InputStream inputStream = httpEntity.getContent();
            // The body is always decoded as UTF-8 whatever the response's Content-Type says.
            // readLine drops line terminators, so the lines are joined without separators, and
            // "a\nb" is stored as "ab".
            final BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
            String data = null;
            while ((data = reader.readLine()) != null)
                responseData.append(data);

            // With no entity this key is absent from the map rather than mapped to null.
            responseDataMap.put(HTTP_RESPONSE_BODY_DATA, responseData.toString());

        }
        return responseDataMap;
    }

}
