/*
 * Starts a JDK HttpServer on a free local port whose /echo handler replies with the method and the
 * decoded parameters. It then sends the same parameter map through HttpClientFactory as a GET
 * query and as a form POST, and checks both the status and the echoed body returned by
 * getResponseData.
 */
package com.zenmetec.comm.pps.util;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.client.HttpClient;
import org.junit.Test;

public class HttpClientFactoryTest {

    @Test
    public void getAndFormPost() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // GET parameters arrive in the URL query and POST parameters in the request body.
                // Both are URL-encoded, so one decode gives the same text for either method.
                String query = "GET".equals(exchange.getRequestMethod()) ? exchange.getRequestURI().getRawQuery()
                        : StreamUtil.stream2string(exchange.getRequestBody());
                byte[] answer = (exchange.getRequestMethod() + " " + URLDecoder.decode(query, "UTF-8")).getBytes("UTF-8");
                // The exact byte length is sent, so the client reads a fixed-length body rather
                // than a chunked one.
                exchange.sendResponseHeaders(200, answer.length);
                OutputStream os = exchange.getResponseBody();
                os.write(answer);
                os.close();
            }
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/echo";
            // LinkedHashMap keeps insertion order, so the expected text can list czyxm before
            // fzjg.
            Map<String, Object> parameters = new LinkedHashMap<String, Object>();
            parameters.put("czyxm", "张三");
            // A null value must still be sent, as an empty parameter, which gives fzjg= in the
            // expected output.
            parameters.put("fzjg", null);
            HttpClient client = HttpClientFactory.getHttpClient(false);

            Map<String, Object> get = HttpClientFactory.getResponseData(client.execute(HttpClientFactory.getHttpGet(url, parameters)));
            // The status code is stored as an Integer, so it compares equal to the boxed int 200.
            assertEquals(200, get.get(HttpClientFactory.HTTP_RESPONSE_STATUS_CODE));
            assertEquals("GET czyxm=张三&fzjg=", get.get(HttpClientFactory.HTTP_RESPONSE_BODY_DATA));

            Map<String, Object> post = HttpClientFactory.getResponseData(client.execute(HttpClientFactory.getHttpPost(url, parameters)));
            assertEquals(200, post.get(HttpClientFactory.HTTP_RESPONSE_STATUS_CODE));
            assertEquals("POST czyxm=张三&fzjg=", post.get(HttpClientFactory.HTTP_RESPONSE_BODY_DATA));
        } finally {
            // stop(0) in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }
}
