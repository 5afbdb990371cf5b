/*
 * Wraps the JDK Cipher for AES in CBC mode with PKCS5 padding and adds a hex-to-bytes helper. Each
 * call builds a new Cipher, and security errors reach callers as an unchecked
 * ProtocolRuntimeException that carries only the message.
 */
package com.zenmetec.comm.pps.util;

import com.zenmetec.comm.pps.excepiton.ProtocolRuntimeException;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * @Filename AESEngine.java
 * @Package com.zenmetec.comm.pps.util
 * @描述: AES/CBC/PKCS5Padding 加解密
 * 
 */
public class AESEngine {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    /**
     * 十六进制串转为字节数组
     * @param s
     * @return
     */
    public static byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            // Each pair of hex digits forms one byte, high digit first, so "1f" gives 0x1F. The
            // string must have an even length.
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character.digit(s.charAt(i + 1), 16));
        }
        return data;
    }

    public static byte[] aesEncrypt(byte[] data, byte[] key, byte[] iv) {
        return doFinal(Cipher.ENCRYPT_MODE, data, key, iv);
    }

    public static byte[] aesDecrypt(byte[] data, byte[] key, byte[] iv) {
        return doFinal(Cipher.DECRYPT_MODE, data, key, iv);
    }

    private static byte[] doFinal(int mode, byte[] data, byte[] key, byte[] iv) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // The key length selects AES-128, -192 or -256, and the IV must be 16 bytes. A wrong
            // size fails in init and is wrapped below.
            cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new ProtocolRuntimeException("AES error:" + e.getMessage());
        }
    }
}
