/*
 * Each reply mirrors the request header's version, client id, compress type and crypt type. The
 * reply body is encrypted and compressed the same way as the request, with the AES key taken from
 * the hex token. RSA replies are encrypted with the public key of the same certificate that HTTPS
 * serves.
 */
package com.zenmetec.comm.pps.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.zenmetec.comm.pps.PpsConstant;
import com.zenmetec.comm.pps.ProtocolConstants;
import com.zenmetec.comm.pps.client.DataPackageUtil;
import com.zenmetec.comm.pps.comm.BaseHttpCryptData;
import com.zenmetec.comm.pps.comm.FileObject;
import com.zenmetec.comm.pps.comm.HttpCompressData;
import com.zenmetec.comm.pps.comm.IHttpCompressData.CompressType;
import com.zenmetec.comm.pps.comm.IHttpCryptData.CryptType;
import com.zenmetec.comm.pps.comm.NetClientResponse;
import com.zenmetec.comm.pps.comm.PacketType;
import com.zenmetec.comm.pps.excepiton.ProtocolException;
import com.zenmetec.comm.pps.util.AESEngine;
import com.zenmetec.comm.pps.util.ChecksumHelper;
import com.zenmetec.comm.pps.util.RsaEngine;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.Base64;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the remote PPS service, for tests and the example only: it serves PpsConstant.PPS_URL on
 * 127.0.0.1 over HTTP and HTTPS, reads the request packet that DataPackageUtil writes and answers with a
 * packet that echoes the decoded request JSON and the files it received.
 *
 * Usage: PpsStubServer httpPort httpsPort keystore.p12 storePassword aesTokenHex
 */
public class PpsStubServer implements HttpHandler {

    private final HttpServer httpServer;
    private final HttpsServer httpsServer;
    private final String keystore;
    private final String password;
    private final byte[] aesKey;
    private final String publicKey;
    private final HttpCompressData compressData = new HttpCompressData();

    public PpsStubServer(int httpPort, int httpsPort, String keystore, String password, String aesToken) throws Exception {
        this.keystore = keystore;
        this.password = password;
        this.aesKey = AESEngine.hexStringToByteArray(aesToken);
        KeyStore keyStore = RsaEngine.loadKeyStore(keystore, password);
        publicKey = Base64.getEncoder().encodeToString(
                keyStore.getCertificate(ProtocolConstants.HLW_CERTIFICATION_ALIAS).getPublicKey().getEncoded());
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password.toCharArray());
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(keyManagers.getKeyManagers(), null, null);

        httpServer = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        httpServer.createContext(PpsConstant.PPS_URL, this);
        httpsServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 0);
        httpsServer.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        httpsServer.createContext(PpsConstant.PPS_URL, this);
    }

    public static void main(String[] args) throws Exception {
        PpsStubServer server = new PpsStubServer(Integer.parseInt(args[0]), Integer.parseInt(args[1]), args[2], args[3], args[4]);
        server.start();
        System.out.println("PPS stub serving " + server.getUrl(false) + " and " + server.getUrl(true));
    }

    public void start() {
        httpServer.start();
        httpsServer.start();
    }

    public void stop() {
        httpServer.stop(0);
        httpsServer.stop(0);
    }

    public String getUrl(boolean https) {
        HttpServer server = https ? httpsServer : httpServer;
        return (https ? "https" : "http") + "://127.0.0.1:" + server.getAddress().getPort() + PpsConstant.PPS_URL;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        byte[] answer;
        try {
            answer = answer(new DataInputStream(exchange.getRequestBody()));
        } catch (Exception e) {
            status = 500;
            answer = e.toString().getBytes(ProtocolConstants.UTF8);
        }
        exchange.sendResponseHeaders(status, answer.length);
        OutputStream os = exchange.getResponseBody();
        os.write(answer);
        os.close();
    }

    /**
     * 读请求报文(报文头、JSON报文体、附件), 返回应答报文
     */
    private byte[] answer(DataInputStream dis) throws Exception {
        if (dis.readByte() != ProtocolConstants.HEADER_SOH || dis.readInt() != ProtocolConstants.HEADER_MAGICNUM) {
            throw new ProtocolException("not a PPS packet: soh or magicNum is error");
        }
        int major = dis.readByte();
        int minor = dis.readByte();
        String clientId = dis.readUTF();
        for (int i = 0; i < 4; i++) {
            dis.readUTF(); // interfaceId, functionId, siteId, sessionId
        }
        int attachment = dis.readInt();
        CompressType compressType = CompressType.values()[dis.readByte()];
        CryptType cryptType = CryptType.values()[dis.readByte()];

        dis.readByte(); // PacketType.JSON
        byte[] body = new byte[Integer.parseInt(dis.readUTF())];
        dis.readUTF(); // checksum
        dis.readByte(); // STX
        dis.readFully(body);
        dis.readByte(); // ETX
        body = crypt(compressData.deCompress(body, compressType), cryptType, false);

        FileObject[] files = new FileObject[attachment];
        if (attachment > 0) {
            dis.readByte(); // PacketType.BINARY
            dis.readUTF(); // file count
            for (int i = 0; i < attachment; i++) {
                FileObject file = new FileObject();
                byte[] data = new byte[Integer.parseInt(dis.readUTF())];
                file.setChecksum(dis.readUTF());
                dis.readByte(); // STX
                file.setFileName(dis.readUTF());
                file.setFileType(dis.readByte());
                dis.readFully(data);
                dis.readByte(); // ETX
                file.setData(data);
                files[i] = file;
            }
        }

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        dos.writeByte(ProtocolConstants.HEADER_SOH);
        dos.writeInt(ProtocolConstants.HEADER_MAGICNUM);
        dos.writeByte(major);
        dos.writeByte(minor);
        dos.writeUTF(clientId);
        if (major > 1) {
            dos.writeInt(attachment);
        }
        dos.writeByte(compressType.ordinal());
        dos.writeByte(cryptType.ordinal());
        dos.writeUTF(NetClientResponse.SUCCESS);

        String json = "{\"" + ProtocolConstants.APP_RET_CODE + "\":\"" + ProtocolConstants.COMMON_CODE_SUCCESS
                + "\",\"" + ProtocolConstants.APP_RET_MSG + "\":\"" + ProtocolConstants.COMMON_CODE_SUCCESS_MSG
                + "\",\"" + ProtocolConstants.APP_RET_DATA + "\":" + new String(body, ProtocolConstants.UTF8) + "}";
        body = compressData.compress(crypt(json.getBytes(ProtocolConstants.UTF8), cryptType, true), compressType);
        dos.writeByte(PacketType.JSON.ordinal());
        dos.writeUTF(String.valueOf(body.length));
        dos.writeUTF(String.valueOf(ChecksumHelper.calculateChecksum(body)));
        dos.writeByte(ProtocolConstants.BODY_STX);
        dos.write(body);
        dos.writeByte(ProtocolConstants.BODY_ETX);
        new DataPackageUtil(null, null, null).writeBodyFile(dos, files);
        dos.flush();
        return bos.toByteArray();
    }

    private byte[] crypt(byte[] b, CryptType type, boolean encrypt) throws Exception {
        switch (type) {
            case AES_CRYPT:
                return encrypt ? AESEngine.aesEncrypt(b, aesKey, BaseHttpCryptData.AES_IV)
                        : AESEngine.aesDecrypt(b, aesKey, BaseHttpCryptData.AES_IV);
            case RSA_CRYPT:
                return encrypt ? RsaEngine.encryptByPublicKey(b, publicKey)
                        : RsaEngine.decryptByPrivateKey(b, keystore, ProtocolConstants.HLW_CERTIFICATION_ALIAS, password);
            default:
                return b;
        }
    }
}
