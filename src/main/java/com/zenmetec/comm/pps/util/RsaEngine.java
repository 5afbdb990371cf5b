/*
 * Encrypts with an RSA public key given as Base64 X.509 text and decrypts with a private key
 * loaded from a PKCS12 file. Both paths go through doFinal, which splits the input into chunks and
 * joins the result of each chunk. Encryption chunks are the modulus size minus 11 padding bytes.
 * Decryption chunks are the full modulus size, because each encrypted chunk comes out exactly that
 * long.
 */
package com.zenmetec.comm.pps.util;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.interfaces.RSAKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * @Filename RsaEngine.java
 * @Package com.zenmetec.comm.pps.util
 * @描述: RSA/ECB/PKCS1Padding 分段加解密
 * 
 */
public class RsaEngine {

    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    /** PKCS1填充占用的字节数 **/
    private static final int PADDING_SIZE = 11;

    /**
     * 公钥加密
     * @param data 明文
     * @param publicKey X.509格式公钥的Base64串
     * @return 密文
     * @throws Exception
     */
    public static byte[] encryptByPublicKey(byte[] data, String publicKey) throws Exception {
        byte[] keyBytes = Base64.getDecoder().decode(publicKey);
        Key key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
        // For a 2048-bit key this is 256 bytes, so plaintext goes in 245-byte pieces.
        int keySize = ((RSAKey) key).getModulus().bitLength() / 8;
        return doFinal(Cipher.ENCRYPT_MODE, data, key, keySize - PADDING_SIZE);
    }

    /**
     * 私钥解密
     * @param data 密文
     * @param privateKey PKCS12证书库路径
     * @param alias 私钥别名
     * @param password 证书库密码
     * @return 明文
     * @throws Exception
     */
    public static byte[] decryptByPrivateKey(byte[] data, String privateKey, String alias, String password) throws Exception {
        // The store password also unlocks the key entry, and the entry must be an RSA key for the
        // cast below to succeed.
        Key key = loadKeyStore(privateKey, password).getKey(alias, password.toCharArray());
        int keySize = ((RSAKey) key).getModulus().bitLength() / 8;
        return doFinal(Cipher.DECRYPT_MODE, data, key, keySize);
    }

    /**
     * 读取PKCS12证书库
     * @param path 证书库路径
     * @param password 证书库密码
     * @return 证书库
     * @throws Exception
     */
    public static KeyStore loadKeyStore(String path, String password) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        InputStream is = new FileInputStream(path);
        try {
            keyStore.load(is, password.toCharArray());
        } finally {
            // Closing in finally releases the file handle even when the file or the password is
            // rejected.
            is.close();
        }
        return keyStore;
    }

    private static byte[] doFinal(int mode, byte[] data, Key key, int blockSize) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, key);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Each chunk gets its own doFinal call. For example, 500 bytes in 245-byte chunks give
        // pieces of 245, 245 and 10. Empty data yields an empty array.
        for (int offset = 0; offset < data.length; offset += blockSize) {
            out.write(cipher.doFinal(data, offset, Math.min(blockSize, data.length - offset)));
        }
        return out.toByteArray();
    }
}
