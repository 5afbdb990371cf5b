/*
 * Runs a client against a running PPS endpoint, such as PpsStubServer started with the same
 * keystore and AES token. It sets the TLS trust store, builds one NetServiceInvoker from CryptData
 * and JsonConverter, and then makes four calls: a plain doPost, a doPost with two attachments,
 * doLogin and an HTTPS doPost. Each call uses a different crypt and compress pairing, and each
 * response code, data and file list is printed. The static helpers request and file are reused by
 * NetServiceInvokerTest.
 */
package com.zenmetec.comm.pps;

import com.zenmetec.comm.pps.client.IObjectByteArrayConverter;
import com.zenmetec.comm.pps.client.NetServiceInvoker;
import com.zenmetec.comm.pps.client.bean.AesToken;
import com.zenmetec.comm.pps.client.bean.CryptInfo;
import com.zenmetec.comm.pps.client.bean.LoginBean;
import com.zenmetec.comm.pps.comm.BaseHttpCryptData;
import com.zenmetec.comm.pps.comm.FileObject;
import com.zenmetec.comm.pps.comm.FileType;
import com.zenmetec.comm.pps.comm.IHttpCompressData.CompressType;
import com.zenmetec.comm.pps.comm.IHttpCryptData.CryptType;
import com.zenmetec.comm.pps.comm.NetClientRequest;
import com.zenmetec.comm.pps.comm.NetClientResponse;
import com.zenmetec.comm.pps.util.RsaEngine;

import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Base64;

import net.sf.json.JSONObject;

/**
 * 调用方示例: 向NetServiceInvoker提供加解密参数与JSON转换器, 再调用doPost、带附件的doPost、doLogin及https。
 *
 * Usage: PpsClientExample httpUrl httpsUrl keystore.p12 storePassword aesTokenHex
 */
public class PpsClientExample {

    public static void main(String[] args) throws Exception {
        String url = args[0];
        String httpsUrl = args[1];
        // https校验服务端证书: 替身服务端的自签证书在同一证书库中, 以它为信任库
        System.setProperty("javax.net.ssl.trustStore", args[2]);
        System.setProperty("javax.net.ssl.trustStorePassword", args[3]);
        // The expiry is Long.MAX_VALUE as a string so the AES token never counts as expired. An
        // expiry of "1" makes encryption throw ProtocolCryptExpireException, as the tests check.
        NetServiceInvoker invoker = new NetServiceInvoker(
                new CryptData(args[4], String.valueOf(Long.MAX_VALUE), args[2], args[3]), new JsonConverter());

        print("doPost GZIP + AES", invoker.doPost(request(url, CryptType.AES_CRYPT, CompressType.GZIP, "{\"hphm\":\"粤B12345\"}")));

        // The first file is 2048 zero bytes, and the second is UTF-8 text, so both a binary and a
        // text attachment go through the file part of the packet.
        FileObject[] files = { file("photo.jpg", FileType.JPG, new byte[2048]),
                file("note.txt", FileType.TXT, "车辆照片".getBytes(StandardCharsets.UTF_8)) };
        print("doPost 2 files QUICKLZ + RSA", invoker.doPost(request(url, CryptType.RSA_CRYPT, CompressType.QUICKLZ, "{\"files\":2}"), files));

        LoginBean login = new LoginBean();
        login.setCzygh("0001");
        login.setCzyxm("张三");
        login.setSfzmhm("110101199001011234");
        // The request data is null here. doLogin supplies the content, and NetServiceInvokerTest
        // finds the LoginBean fields inside the echoed data.
        print("doLogin", invoker.doLogin(request(url, CryptType.AES_CRYPT, CompressType.GZIP, null), login));

        // Over HTTPS the body is sent without encryption or compression, so only TLS protects it.
        print("doPost https", invoker.doPost(request(httpsUrl, CryptType.NO_CRYPT, CompressType.NO_COMPRESS, "{\"https\":true}")));
    }

    /**
     * Sets every request's client id to HLW_CLIENT_ID, which is the same id CryptData.getClientId
     * reports.
     */
    public static NetClientRequest request(String url, CryptType cryptType, CompressType compressType, String data) {
        NetClientRequest request = new NetClientRequest(cryptType, compressType);
        request.setRequestUrl(url);
        request.setClientId(ProtocolConstants.HLW_CLIENT_ID);
        request.setData(data);
        return request;
    }

    public static FileObject file(String name, FileType type, byte[] data) {
        FileObject file = new FileObject();
        file.setFileName(name);
        // The file type travels as the FileType ordinal in one byte. Reordering FileType, or
        // letting it grow past 127 constants, changes or breaks the value the other side reads.
        file.setFileType((byte) type.ordinal());
        file.setData(data);
        return file;
    }

    private static void print(String call, NetClientResponse response) {
        System.out.println(call + ": code " + response.getCode() + ", data " + response.getData());
        // getFiles may be null when the reply carries no attachments, so it is checked before
        // looping.
        if (response.getFiles() != null) {
            for (FileObject file : response.getFiles()) {
                System.out.println("  file " + file.getFileName() + ", " + file.getData().length + " bytes");
            }
        }
    }

    /**
     * 用json-lib在请求对象与JSON之间转换
     */
    public static class JsonConverter implements IObjectByteArrayConverter {

        /**
         * fromObject accepts a bean, a map or a JSON string and always produces a JSON object. A
         * value that is not object-shaped, such as a plain non-JSON string, makes json-lib throw.
         */
        @Override
        public byte[] convert(Object obj) {
            return JSONObject.fromObject(obj).toString().getBytes(StandardCharsets.UTF_8);
        }

        @Override
        public Object toBean(byte[] bs) {
            // Returns a JSONObject rather than a typed bean, so callers read fields by name.
            return JSONObject.fromObject(new String(bs, StandardCharsets.UTF_8));
        }
    }

    /**
     * 调用方的加解密参数: AES动态令牌, RSA公钥及PKCS12证书库
     */
    public static class CryptData extends BaseHttpCryptData {

        private final AesToken token;
        private final String keystore;
        private final String password;
        private final String publicKey;

        /**
         * The token is built with version "1" and the client id from getClientId. That call is
         * safe inside the constructor only because the override returns a constant and reads no
         * field.
         */
        public CryptData(String aesToken, String expiry, String keystore, String password) throws Exception {
            this.token = new AesToken(getClientId(), "1", aesToken, expiry);
            this.keystore = keystore;
            this.password = password;
            KeyStore keyStore = RsaEngine.loadKeyStore(keystore, password);
            // The public key is the Base64 of the encoded key from the certificate stored under
            // getAlias() in the same PKCS12 file whose path getPrivateKey returns.
            this.publicKey = Base64.getEncoder().encodeToString(keyStore.getCertificate(getAlias()).getPublicKey().getEncoded());
        }

        @Override
        public String getPublicKey(CryptInfo cryptInfo) {
            return publicKey;
        }

        @Override
        public String getPrivateKey() {
            return keystore;
        }

        @Override
        public String getPassword() {
            return password;
        }

        @Override
        public AesToken getToken(CryptInfo cryptInfo) {
            return token;
        }

        @Override
        public String getClientId() {
            return ProtocolConstants.HLW_CLIENT_ID;
        }
    }
}
