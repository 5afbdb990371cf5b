package com.zenmetec.comm.pps;

import com.zenmetec.comm.pps.client.bean.AesToken;
import com.zenmetec.comm.pps.client.bean.CryptInfo;
import com.zenmetec.comm.pps.comm.BaseHttpCryptData;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.Base64;

/**
 * 调用方示例: 向NetServiceInvoker提供加解密参数与JSON转换器
 */
public class PpsClientExample {

    /**
     * 调用方的加解密参数: AES动态令牌, RSA公钥及PKCS12证书库
     */
    public static class CryptData extends BaseHttpCryptData {

        private final AesToken token;
        private final String keystore;
        private final String password;
        private final String publicKey;

        public CryptData(String aesToken, String expiry, String keystore, String password) throws Exception {
            this.token = new AesToken(getClientId(), "1", aesToken, expiry);
            this.keystore = keystore;
            this.password = password;
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            InputStream is = new FileInputStream(keystore);
            try {
                keyStore.load(is, password.toCharArray());
            } finally {
                is.close();
            }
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
