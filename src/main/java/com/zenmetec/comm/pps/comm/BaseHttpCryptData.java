/*
 * Encrypts and decrypts HTTP payload bytes according to the crypt type in a CryptInfo. NO_CRYPT
 * passes bytes through unchanged. RSA_CRYPT encrypts with a public key and decrypts with a private
 * key, alias and password. AES_CRYPT uses the hex key of a dynamic token together with a fixed IV.
 * Subclasses supply the keys, password, client id and token, while this class checks that the
 * token is present and unexpired before any AES step. It also holds site, server, token URL and
 * invoker settings and builds a GZIP, AES request header from them.
 */
package com.zenmetec.comm.pps.comm;

import com.zenmetec.comm.pps.ProtocolConstants;
import com.zenmetec.comm.pps.client.NetServiceInvoker;
import com.zenmetec.comm.pps.client.bean.AesToken;
import com.zenmetec.comm.pps.client.bean.CryptInfo;
import com.zenmetec.comm.pps.excepiton.ProtocolCryptException;
import com.zenmetec.comm.pps.excepiton.ProtocolCryptExpireException;
import com.zenmetec.comm.pps.util.AESEngine;
import com.zenmetec.comm.pps.util.RsaEngine;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;

public abstract class BaseHttpCryptData implements IHttpCryptData {

    /**
     * Initialization vector passed to every AES encryption and decryption here, so data encrypted
     * under one value cannot be decrypted with another.
     */
    public static final byte[] AES_IV = AESEngine.hexStringToByteArray("3f02f38e84a168c576f03d514bacc1e0");
    private String siteId;
    private String serverId;
    private String tokenUrl;
    private static AesToken token = null;
    private NetServiceInvoker invoker;

    /**
     * @return the keystore alias
     */
    public String getAlias() {
        // For example, client id "A1" yields alias "EXTRANET_A1", which decrypt passes to
        // RsaEngine with the private key and password.
        return "EXTRANET_" + getClientId();
    }

    /**
     * If CryptType is RSA algorithm, need the extranet public key
     *
     * @return extranet public key string
     */
    public abstract String getPublicKey(final CryptInfo cryptInfo);

    /**
     * If CryptType is RSA algorithm, need the intranet private key
     *
     * @return intranet private key string
     */
    public abstract String getPrivateKey();

    /**
     * If CryptType is RSA algorithm, need the cert store password
     *
     * @return store password
     */
    public abstract String getPassword();

    /*
    * (non-Javadoc)
    * @see com.zenmetec.comm.pps.comm.IHttpCryptData#ecrypt(byte[], com.zenmetec.comm.pps.client.bean.CryptInfo)
    */
    @Override
    public byte[] ecrypt(byte[] b, final CryptInfo cryptInfo) throws ProtocolCryptException {
        // cryptInfo must be non-null with a non-null crypt type; switching on a null enum throws
        // NullPointerException.
        final IHttpCryptData.CryptType type = cryptInfo.getCryptType();
        switch (type) {
            case NO_CRYPT:
                return b;
            case RSA_CRYPT: {
                try {
                    final String publicKey = getPublicKey(cryptInfo); // 外网公钥
                    b = RsaEngine.encryptByPublicKey(b, publicKey);
                } catch (final Exception e) {
                    e.printStackTrace();
                    // Any RSA failure, including key loading, is reported as
                    // ProtocolCryptException carrying only the cause's message.
                    throw new ProtocolCryptException("RSA keystore error:" + e.getMessage());
                }
            }
            break;
            case AES_CRYPT: {
                // The token is fetched from the subclass on every call. A missing or blank key and
                // an expired token raise different exceptions, so callers can tell expiry apart.
                final AesToken token = this.getToken(cryptInfo);
                if (token == null || StringUtils.isBlank(token.getToken())) {
                    throw new ProtocolCryptException("AES dynamic token is null");
                }
                if (isExpired(token)) {
                    throw new ProtocolCryptExpireException("AES dynamic token was expired");
                }
                // The token string is hex-decoded into key bytes, so 32 hex characters give a
                // 16-byte key.
                b = AESEngine.aesEncrypt(b, AESEngine.hexStringToByteArray(token.getToken()), BaseHttpCryptData.AES_IV);
            }
        }
        return b;
    }

    /*
    * (non-Javadoc)
    * @see com.zenmetec.comm.pps.comm.IHttpCryptData#decrypt(byte[], com.zenmetec.comm.pps.client.bean.CryptInfo)
    */
    @Override
    public byte[] decrypt(byte[] b, final CryptInfo cryptInfo) throws ProtocolCryptException {
        final IHttpCryptData.CryptType type = cryptInfo.getCryptType();
        switch (type) {
            case NO_CRYPT:
                return b;
            case RSA_CRYPT: {
                try {
                    final String privateKey = getPrivateKey();//内网私钥
                    final String alias = this.getAlias();
                    final String password = getPassword();
                    // Decryption needs the private key, the alias and the store password together;
                    // any failure is wrapped like the encrypt path.
                    b = RsaEngine.decryptByPrivateKey(b, privateKey, alias, password);
                } catch (final Exception e) {
                    e.printStackTrace();
                    throw new ProtocolCryptException("RSA keystore error:" + e.getMessage());
                }
            }
            break;
            case AES_CRYPT: {
                final AesToken token = this.getToken(cryptInfo);
                if (token == null || StringUtils.isBlank(token.getToken())) {
                    throw new ProtocolCryptException("AES dynamic token is null");
                }
                if (isExpired(token)) {
                    throw new ProtocolCryptExpireException("AES dynamic token was expired");
                }
                b = AESEngine.aesDecrypt(b, AESEngine.hexStringToByteArray(token.getToken()), BaseHttpCryptData.AES_IV);
            }
        }
        return b;
    }

    /*
    * (non-Javadoc)
    * @see com.zenmetec.comm.pps.comm.IHttpCryptData#decryptAndVerify(byte[], com.zenmetec.comm.pps.client.bean.CryptInfo, long)
    */
    @Override
    public byte[] decryptAndVerify(byte[] b, final CryptInfo cryptInfo, long cs) throws ProtocolCryptException {
        // Decryption errors propagate as exceptions, but a failed checksum yields an empty array,
        // so callers must check the length rather than catch.
        b = decrypt(b, cryptInfo);
        if (verifyChecksum(b, cs)) {
            return b;
        } else {
            return new byte[0];
        }
    }

    /*
    * (non-Javadoc)
    * @see com.zenmetec.comm.pps.comm.IHttpCryptData#verifyChecksum(byte[], long)
    */
    @Override
    public boolean verifyChecksum(final byte[] b, final long cs) throws ProtocolCryptException {
        // The base accepts every payload, so decryptAndVerify returns the decrypted bytes unless a
        // subclass overrides this.
        return true;
    }

    /**
     * 动态令牌由子类实现
     *
     * @param cryptInfo crypt info
     * @return AesToken
     */
    public abstract AesToken getToken(final CryptInfo cryptInfo);

    /**
     * token wheteher to be expired
     *
     * @param token token
     * @return true/false
     */
    protected boolean isExpired(final AesToken token) {
        // A blank expiry counts as expired. Otherwise the expiry is read as epoch milliseconds; a
        // non-numeric value throws NumberFormatException.
        if (StringUtils.isBlank(token.getExpiry())) {
            return true;
        }
        Date d = new Date(Long.valueOf(token.getExpiry()));
        // after is strict, so a token expiring at exactly the current millisecond still counts as
        // valid.
        return new Date().after(d);
    }

    protected NetClientRequest buildRequest() {
        // Site and server ids come from the setters and are null if these were not called first;
        // the client id comes from the subclass.
        NetClientRequest request = new NetClientRequest();
        request.setSiteId(siteId);
        request.setServerId(serverId);
        request.setClientId(getClientId());
        request.setMajor(String.valueOf(ProtocolConstants.HEADER_MARJOR));
        request.setCompressType(IHttpCompressData.CompressType.GZIP);
        request.setCryptType(CryptType.AES_CRYPT);
        // The session id is always empty here, and the compression and crypt types are fixed
        // rather than taken from any CryptInfo.
        request.setSessionId("");
        return request;
    }

    public String getSiteId() {
        return siteId;
    }

    public void setSiteId(final String siteId) {
        this.siteId = siteId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(final String serverId) {
        this.serverId = serverId;
    }

    /**
     * Feeds both the RSA keystore alias and the client id of built requests.
     */
    public abstract String getClientId();

    /**
     * 动态令牌请求地址
     *
     * @return token url
     */
    public String getTokenUrl() {
        // Only stored and returned here; no method in this class reads it.
        return tokenUrl;
    }

    public void setTokenUrl(final String tokenUrl) {
        this.tokenUrl = tokenUrl;
    }

    public NetServiceInvoker getInvoker() {
        // Only stored and returned; the crypt methods here never use it.
        return invoker;
    }

    public void setInvoker(final NetServiceInvoker invoker) {
        this.invoker = invoker;
    }
}
