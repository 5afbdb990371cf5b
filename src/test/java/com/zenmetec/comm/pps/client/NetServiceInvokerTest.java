/*
 * Runs NetServiceInvoker end to end against one PpsStubServer shared by all tests, using the
 * PpsClientExample helpers. Each happy-path test relies on the server echoing the decoded request
 * back under APP_RET_DATA. The tests check every compress and crypt pairing, attachments, login
 * and HTTPS, followed by the failure cases: a hostname mismatch, an untrusted certificate, a read
 * timeout, a wrong path, an expired token and a bad header. Success responses are unwrapped by
 * requestEchoed.
 */
package com.zenmetec.comm.pps.client;

import static com.zenmetec.comm.pps.PpsClientExample.request;
import static com.zenmetec.comm.pps.comm.BaseHttpCryptDataTest.AES_TOKEN;
import static com.zenmetec.comm.pps.comm.BaseHttpCryptDataTest.KEYSTORE;
import static com.zenmetec.comm.pps.comm.BaseHttpCryptDataTest.PASSWORD;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.zenmetec.comm.pps.PpsClientExample;
import com.zenmetec.comm.pps.PpsConstant;
import com.zenmetec.comm.pps.ProtocolConstants;
import com.zenmetec.comm.pps.client.bean.HttpsClientPool;
import com.zenmetec.comm.pps.client.bean.LoginBean;
import com.zenmetec.comm.pps.comm.FileObject;
import com.zenmetec.comm.pps.comm.FileType;
import com.zenmetec.comm.pps.comm.IHttpCompressData.CompressType;
import com.zenmetec.comm.pps.comm.IHttpCryptData.CryptType;
import com.zenmetec.comm.pps.comm.NetClientResponse;
import com.zenmetec.comm.pps.excepiton.ProtocolCryptExpireException;
import com.zenmetec.comm.pps.excepiton.ProtocolException;
import com.zenmetec.comm.pps.stub.PpsStubServer;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;

import javax.net.ssl.SSLException;

import net.sf.json.JSONObject;

import org.apache.http.client.methods.HttpGet;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class NetServiceInvokerTest {

    static PpsStubServer server;
    static NetServiceInvoker invoker;

    @BeforeClass
    public static void startStub() throws Exception {
        // 替身服务端的自签证书在同一证书库中, 客户端以它为信任库
        System.setProperty("javax.net.ssl.trustStore", KEYSTORE);
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        // Ports 0 and 0 let the OS pick free ports, so tests find the real address only through
        // server.getUrl.
        server = new PpsStubServer(0, 0, KEYSTORE, PASSWORD, AES_TOKEN);
        server.start();
        invoker = invoker(String.valueOf(Long.MAX_VALUE));
    }

    @AfterClass
    public static void stopStub() {
        server.stop();
    }

    /**
     * Builds an invoker whose token carries the given expiry, so errorPaths can make an already
     * expired one.
     */
    private static NetServiceInvoker invoker(String expiry) throws Exception {
        return new NetServiceInvoker(new PpsClientExample.CryptData(AES_TOKEN, expiry, KEYSTORE, PASSWORD),
                new PpsClientExample.JsonConverter());
    }

    /** 应答JSON: code为公共成功编码, data为服务端解出的请求 */
    private static JSONObject requestEchoed(NetClientResponse response) {
        // The transport code is checked first, then the application code in the reply JSON. The
        // returned object is the request JSON as the server decoded it.
        assertEquals(NetClientResponse.SUCCESS, response.getCode());
        JSONObject answer = JSONObject.fromObject(response.getData());
        assertEquals(ProtocolConstants.COMMON_CODE_SUCCESS, answer.getString(ProtocolConstants.APP_RET_CODE));
        return answer.getJSONObject(ProtocolConstants.APP_RET_DATA);
    }

    @Test
    public void doPostEachCompressAndCrypt() throws Exception {
        // Three compress types times three crypt types make nine round trips. The type pair is
        // embedded in the data so a failure shows which pairing broke.
        for (CompressType compressType : new CompressType[] { CompressType.NO_COMPRESS, CompressType.GZIP, CompressType.QUICKLZ }) {
            for (CryptType cryptType : new CryptType[] { CryptType.NO_CRYPT, CryptType.AES_CRYPT, CryptType.RSA_CRYPT }) {
                String data = "{\"hphm\":\"粤B12345\",\"type\":\"" + compressType + "/" + cryptType + "\"}";
                NetClientResponse response = invoker.doPost(request(server.getUrl(false), cryptType, compressType, data));
                // The converter serialises the whole request bean, so the original string comes
                // back as its data property.
                assertEquals(data, requestEchoed(response).getString("data"));
            }
        }
    }

    @Test
    public void doPostWithFiles() throws Exception {
        // The JPG bytes are a short arbitrary array. Checking each file by index shows that count,
        // order, names, types and bytes all survive the reply.
        FileObject[] files = { PpsClientExample.file("photo.jpg", FileType.JPG, new byte[] { (byte) 0xff, (byte) 0xd8, 0, 1, 2 }),
                PpsClientExample.file("note.txt", FileType.TXT, "车辆".getBytes(ProtocolConstants.UTF8)) };
        NetClientResponse response = invoker.doPost(request(server.getUrl(false), CryptType.AES_CRYPT, CompressType.QUICKLZ, "{}"), files);
        requestEchoed(response);
        assertEquals(files.length, response.getFiles().length);
        for (int i = 0; i < files.length; i++) {
            assertEquals(files[i].getFileName(), response.getFiles()[i].getFileName());
            assertEquals(files[i].getFileType(), response.getFiles()[i].getFileType());
            assertArrayEquals(files[i].getData(), response.getFiles()[i].getData());
        }
    }

    @Test
    public void doLogin() throws Exception {
        LoginBean login = new LoginBean();
        login.setCzygh("0001");
        login.setCzyxm("张三");
        login.setSfzmhm("110101199001011234");
        NetClientResponse response = invoker.doLogin(request(server.getUrl(false), CryptType.AES_CRYPT, CompressType.GZIP, null), login);
        // Here the echoed data property is itself a JSON string holding the LoginBean fields,
        // which is how doLogin carries the bean to the server.
        JSONObject sent = JSONObject.fromObject(requestEchoed(response).getString("data"));
        assertEquals("0001", sent.getString("czygh"));
        assertEquals("张三", sent.getString("czyxm"));
        assertEquals("110101199001011234", sent.getString("sfzmhm"));
    }

    @Test
    public void doPostOverHttps() throws Exception {
        NetClientResponse response = invoker.doPost(request(server.getUrl(true), CryptType.RSA_CRYPT, CompressType.GZIP, "{\"https\":true}"));
        assertEquals("{\"https\":true}", requestEchoed(response).getString("data"));

        // 证书只列127.0.0.1, 以localhost访问时主机名不符
        String otherHost = server.getUrl(true).replace("127.0.0.1", "localhost");
        // A certificate hostname mismatch does not throw to the caller; doPost reports it as code
        // "500".
        assertEquals("500", invoker.doPost(request(otherHost, CryptType.NO_CRYPT, CompressType.NO_COMPRESS, "{}")).getCode());

        // 默认信任库不信任替身的自签证书
        System.clearProperty("javax.net.ssl.trustStore");
        HttpsClientPool untrusting = new HttpsClientPool();
        System.setProperty("javax.net.ssl.trustStore", KEYSTORE);
        try {
            untrusting.getClient().execute(new HttpGet(server.getUrl(true)));
            fail("untrusted certificate");
        } catch (SSLException expected) {
        }
    }

    /**
     * The JUnit timeout ends the test if the invoker's timeout is not applied and the call blocks.
     */
    @Test(timeout = 10000)
    public void readTimeoutIsUsed() throws Exception {
        // With a backlog of 1, the connection completes but accept is never called, so no reply
        // ever arrives. Only the invoker's own timeout, here built with the two arguments 1 and 1,
        // can end the call, and it is reported as "500".
        ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        try {
            NetServiceInvoker quick = new NetServiceInvoker(new PpsClientExample.CryptData(AES_TOKEN, String.valueOf(Long.MAX_VALUE), KEYSTORE,
                    PASSWORD), new PpsClientExample.JsonConverter(), 1, 1);
            String url = "http://127.0.0.1:" + silent.getLocalPort() + PpsConstant.PPS_URL;
            assertEquals("500", quick.doPost(request(url, CryptType.NO_CRYPT, CompressType.NO_COMPRESS, "{}")).getCode());
        } finally {
            silent.close();
        }
    }

    @Test
    public void errorPaths() throws Exception {
        String wrongPath = server.getUrl(false).replace(PpsConstant.PPS_URL, "/ws/wrong");
        // The server has a context only for PPS_URL, so any other path gets HTTP 404, which doPost
        // passes through as the code.
        assertEquals("404", invoker.doPost(request(wrongPath, CryptType.NO_CRYPT, CompressType.NO_COMPRESS, "{}")).getCode());

        // 令牌过期时不发送请求, 调用方收到异常
        try {
            // The expiry check runs before anything is sent, so the exception reaches the caller
            // instead of a response code.
            invoker("1").doPost(request(server.getUrl(false), CryptType.AES_CRYPT, CompressType.GZIP, "{}"));
            fail("expired token");
        } catch (ProtocolCryptExpireException expected) {
        }

        // The SOH byte is correct, but the next four bytes form an int that is not
        // HEADER_MAGICNUM, so readRespHead must throw ProtocolException. The null constructor
        // arguments are enough for reading the header.
        byte[] wrongMagic = { ProtocolConstants.HEADER_SOH, 0, 0, 0x43, 0x21 };
        try {
            new DataPackageUtil(null, null, null).readRespHead(new DataInputStream(new ByteArrayInputStream(wrongMagic)), new NetClientResponse());
            fail("wrong magic number");
        } catch (ProtocolException expected) {
        }
    }
}
