/*
 * Declares encryption, decryption and checksum operations on byte arrays, each driven by a
 * CryptInfo, plus the enum of algorithm types a request can select.
 */
package com.zenmetec.comm.pps.comm;

import com.zenmetec.comm.pps.client.bean.CryptInfo;
import com.zenmetec.comm.pps.excepiton.ProtocolCryptException;

public interface IHttpCryptData {

	byte[] ecrypt(byte[] b, CryptInfo cryptInfo) throws ProtocolCryptException;

    byte[] decrypt(byte[] b, CryptInfo cryptInfo) throws ProtocolCryptException;

    /**
     * Takes the same long checksum argument that verifyChecksum takes, combined with decryption.
     */
    byte[] decryptAndVerify(byte[] b, CryptInfo cryptInfo, long cs) throws ProtocolCryptException;

	boolean verifyChecksum(byte[] b, long cs) throws ProtocolCryptException;

    /**
	 * 加密及校验算法类型
	 */
    public enum CryptType {
		NO_CRYPT, RSA_CRYPT, SHA_CRYPT, BASE64_CRYPT, AES_CRYPT,
		AESBASE64_CRYPT, TRIPLE_DES
	}
}
