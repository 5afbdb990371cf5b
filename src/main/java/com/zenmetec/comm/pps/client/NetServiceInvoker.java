/*
 * Sends a request to a server over HTTP POST using the binary packet format and turns the reply
 * into a NetClientResponse. doLogin and doPost both lead to doPostWithStream. That method builds
 * the whole packet in memory with DataPackageUtil, borrows a client from the HTTP or HTTPS pool
 * chosen by the URL, parses the reply stream, and then returns the client to the same pool.
 * Timeouts are held in seconds and converted to milliseconds per request. Transport failures and
 * non-200 statuses come back as responses carrying a code instead of being thrown.
 */
package com.zenmetec.comm.pps.client;

import com.zenmetec.comm.pps.client.bean.HttpClientPool;
import com.zenmetec.comm.pps.client.bean.HttpsClientPool;
import com.zenmetec.comm.pps.client.bean.LoginBean;
import com.zenmetec.comm.pps.comm.FileObject;
import com.zenmetec.comm.pps.comm.HttpCompressData;
import com.zenmetec.comm.pps.comm.IHttpCompressData;
import com.zenmetec.comm.pps.comm.IHttpCryptData;
import com.zenmetec.comm.pps.comm.NetClientRequest;
import com.zenmetec.comm.pps.comm.NetClientResponse;
import com.zenmetec.comm.pps.util.StreamUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import net.sf.json.JSONObject;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;

public class NetServiceInvoker {
	
	/**
	 * Initialised at declaration, so it is already set when the constructor passes it to
	 * DataPackageUtil.
	 */
	private IHttpCompressData  httpCompressData = new HttpCompressData();
	private Logger logger = LoggerFactory.getLogger(NetServiceInvoker.class);
    IObjectByteArrayConverter   byteArrayConverter;
    DataPackageUtil dataPackageUtil;
    /**
     * Default timeouts in seconds, used when a caller passes zero or a negative value.
     */
    private static final int READ_TIMEOUT       =   30;
    private static final int CONNETION_TIMEOUT  =   30;
    private int readTimeout;
    private int connectionTimeout;
    
    public NetServiceInvoker(IHttpCryptData httpCryptData, IObjectByteArrayConverter byteArrayConverter) {
    	this(httpCryptData, byteArrayConverter, READ_TIMEOUT, CONNETION_TIMEOUT);
    }
    
    /**
     * Only the crypt implementation is asserted non-null. Timeouts of 0 or below become 30, which
     * turns into 30000 ms at request time.
     */
    public NetServiceInvoker(IHttpCryptData httpCryptData, IObjectByteArrayConverter byteArrayConverter, int readTimeout, int connectionTimeout) {
    	Assert.notNull(httpCryptData);
        this.byteArrayConverter = byteArrayConverter;
    	if(readTimeout <= 0)
    		readTimeout = READ_TIMEOUT;
    	if(connectionTimeout <= 0)
    		connectionTimeout = CONNETION_TIMEOUT;
        this.readTimeout = readTimeout;
        this.connectionTimeout = connectionTimeout;
        
        dataPackageUtil = new DataPackageUtil(httpCryptData, httpCompressData, byteArrayConverter);
    }


    public NetClientResponse doLogin(NetClientRequest clientRequest) {
    	return doLogin(clientRequest, null);
    }

    /**
     * When a login bean is given, its JSON text replaces the request data before sending. Any
     * exception is logged and reported as a null return, so callers must check for null.
     */
    public NetClientResponse doLogin(NetClientRequest clientRequest, LoginBean loginBean) {
		Assert.notNull(clientRequest.getRequestUrl());
		if( loginBean != null )
			clientRequest.setData(JSONObject.fromObject(loginBean).toString());

		try {
            NetClientResponse response = doPost(clientRequest); 
            logger.info("login success,result is:{}", response);
            return response;
		} catch (UnsupportedEncodingException e) {
            logger.error(e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
            logger.error(e.getMessage());
		}
        return null;
    }

    public NetClientResponse doPost(NetClientRequest request) throws Exception {
    	return doPost(request, null);
    }

    public NetClientResponse doPost(NetClientRequest request, FileObject[] files) throws Exception {
    	return doPostWithStream(request, files);
    }

    /**
     * The session id is sent twice: as a URL query parameter here and in the packet header.
     */
    protected NetClientResponse doPostWithStream(NetClientRequest request, FileObject[] files) throws Exception  {
        StringBuilder urls = new StringBuilder(request.getRequestUrl());
        if (StringUtils.isNotBlank(request.getSessionId())) {
            urls.append("?sessionId=").append(request.getSessionId());
        }
        logger.info("doPostWithStream:" + request.getRequestUrl());
        HttpPost httpPost = new HttpPost(urls.toString());
        // Timeouts are set on each POST, so they apply whatever settings the pooled client
        // carries.
        httpPost.getParams().setParameter("http.connection.timeout", connectionTimeout * 1000);
        httpPost.getParams().setParameter("http.socket.timeout", readTimeout * 1000);

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        // The header attachment count is the number of files, 0 when files is null, and so it
        // matches what writeBodyFile actually writes.
        dataPackageUtil.writeHeader(dos, request, files == null ? 0 : files.length);
        dataPackageUtil.writeBodyJson(dos, request);
        dataPackageUtil.writeBodyFile(dos, files);
        dos.flush();

        ByteArrayEntity entity= new  ByteArrayEntity(bos.toByteArray(), ContentType.APPLICATION_OCTET_STREAM);
        httpPost.setEntity(entity);

        InputStream result = null;
		HttpClient httpClient = this.getHttpClient(request);
		try {
			HttpResponse response = httpClient.execute(httpPost, new BasicHttpContext());
			int statusCode = NetServiceInvoker.getStatusCode(response);
			if( statusCode == HttpStatus.SC_OK ) {
				result = response.getEntity().getContent();

				logger.debug("httpResult:"+result);

				DataInputStream dis = new DataInputStream(result);
                NetClientResponse netClientResponse = new NetClientResponse(request);
                // Parsing must finish inside the try block, because the finally clause releases
                // the connection that backs this stream.
                dataPackageUtil.readRespHead(dis, netClientResponse)
                                .readRespBody(dis, netClientResponse);
				return netClientResponse;
			} else {
				Header[] allHeaders = response.getAllHeaders();

				logger.error("---invoke server error:"+request.getRequestUrl() );
				if(allHeaders!=null){
					for(Header header :allHeaders){
						logger.error("---invoke server error:"+header.getName()+":"+header.getValue());
					}
				}
				logger.error("---invoke server error:"+response.getStatusLine().toString());

                // For a non-200 status the body is not parsed. The HTTP status code becomes the
                // response code and the status line becomes the message.
                NetClientResponse netClientResponse = new NetClientResponse(request);
                netClientResponse.setCode(String.valueOf(statusCode));
                netClientResponse.setMessage(response.getStatusLine().toString());
				return netClientResponse;
			}
		} catch (ClientProtocolException e) {
			logger.error(e.getMessage(), e);
            NetClientResponse netClientResponse = new NetClientResponse(request);
            netClientResponse.setCode("500");
            netClientResponse.setMessage("ClientProtocolException:"+e.getMessage());
			return netClientResponse;
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
            NetClientResponse netClientResponse = new NetClientResponse(request);
            netClientResponse.setCode("500");
            netClientResponse.setMessage("IOException:"+e.getMessage());
			return netClientResponse;
		} finally {
			// Returns the client to the pool that getHttpClient chose, using the same URL test.
			if (httpClient != null)
				this.releaseHttpClient(request, httpClient);
			//Disconnect 
			httpPost.releaseConnection();
		}
    }

    protected HttpClient getHttpClient(NetClientRequest request){
		String requestUrl = request.getRequestUrl();
		if(requestUrl.toLowerCase().indexOf("https://")>-1){
			return HttpsClientPool.getInstance().getClient();
		}else{
			return HttpClientPool.getInstance().getClient();
		}
	}
	
	protected void releaseHttpClient(NetClientRequest request, HttpClient httpClient){
		if(httpClient != null){
			String requestUrl = request.getRequestUrl();
			if(requestUrl.toLowerCase().indexOf("https://")>-1){
				HttpsClientPool.getInstance().release(httpClient);
			}else{
				HttpClientPool.getInstance().release(httpClient);
			}
		}
	}
	
    /**
     * 当response content为文本串时,转为字符串
     * @param response
     * @throws IllegalStateException
     * @throws IOException
     */
    protected String parserResponseAsString(HttpResponse response) throws IllegalStateException, IOException{
    	InputStream is = response.getEntity().getContent();
    	return StreamUtil.stream2string(is);
    }
    
    /**
     * 当response content为文本串时,转为字符串 
     * @param is
     * @return
     */
    protected String parserResponseAsString(InputStream is) {
    	return StreamUtil.stream2string(is);
    }
	
	private static int getStatusCode(HttpResponse response) {
		StatusLine statusLine = response.getStatusLine();
		return statusLine.getStatusCode();
	}


    /**
     * Builds an HTTP/1.1 client with expect-continue and a pooling connection manager capped at 20
     * connections per route and 100 in total. Timeouts arrive in seconds and are stored in
     * milliseconds.
     */
    private   HttpClient  createHttpClient(int readTimeout, int connectionTimeout) {
		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setUserAgent(params, "TMRIHttpInvoker/1.1");
		HttpProtocolParams.setUseExpectContinue(params, true);
	   	int requestTimeout = connectionTimeout * 1000;
		int socketTimeout = readTimeout * 1000;
		params.setParameter("http.connection.timeout", requestTimeout);
		params.setParameter("http.socket.timeout", socketTimeout);
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", 80, PlainSocketFactory.getSocketFactory()));
		schemeRegistry.register(new Scheme("https", 443, SSLSocketFactory.getSocketFactory()));
		PoolingClientConnectionManager connectionManager = new PoolingClientConnectionManager(schemeRegistry);
		connectionManager.setDefaultMaxPerRoute(20);
		connectionManager.setMaxTotal(100);
		return new DefaultHttpClient(connectionManager, params);
	}
}
