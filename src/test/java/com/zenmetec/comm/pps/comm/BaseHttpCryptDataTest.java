/*
 * Tests encryption through PpsClientExample.CryptData. Every test uses the same token and keystore
 * constants, which NetServiceInvokerTest and PpsStubServer also share.
 */
package com.zenmetec.comm.pps.comm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.zenmetec.comm.pps.PpsClientExample;
import com.zenmetec.comm.pps.ProtocolConstants;
import com.zenmetec.comm.pps.client.bean.CryptInfo;
import com.zenmetec.comm.pps.excepiton.ProtocolCryptException;
import com.zenmetec.comm.pps.excepiton.ProtocolCryptExpireException;

import java.util.Arrays;

import org.junit.Test;

public class BaseHttpCryptDataTest {

    /**
     * This is a relative path, so the tests must run with the project root as the working
     * directory.
     */
    public static final String KEYSTORE = "stubs/pps-stub.p12";
    public static final String PASSWORD = "ppsstub";
    public static final String AES_TOKEN = "00112233445566778899aabbccddeeff";
    /**
     * A Long.MAX_VALUE expiry never counts as expired. The tests use "1" for the expired case.
     */
    static final String FAR_EXPIRY = String.valueOf(Long.MAX_VALUE);

    private static CryptInfo info(IHttpCryptData.CryptType type) {
        return new CryptInfo(type, ProtocolConstants.HLW_CLIENT_ID, 2, 0);
    }

    @Test
    public void aesAndRsaRoundTrip() throws Exception {
        BaseHttpCryptData crypt = new PpsClientExample.CryptData(AES_TOKEN, FAR_EXPIRY, KEYSTORE, PASSWORD);
        // 600 bytes need three RSA blocks, since 245 × 2 = 490 < 600 ≤ 735. This exercises
        // splitting the input and joining the blocks back together, not just a single block.
        byte[] body = new byte[600]; // RSA 2048 takes 245 bytes a block
        Arrays.fill(body, (byte) '{');
        for (IHttpCryptData.CryptType type : new IHttpCryptData.CryptType[] {
                IHttpCryptData.CryptType.AES_CRYPT, IHttpCryptData.CryptType.RSA_CRYPT }) {
            byte[] secret = crypt.ecrypt(body, info(type));
            // Without this check, a crypt type that returned its input unchanged would still pass
            // the round trip.
            assertFalse(Arrays.equals(body, secret));
            assertArrayEquals(body, crypt.decrypt(secret, info(type)));
        }
    }

    @Test
    public void aesTokenExpiredOrMissing() throws Exception {
        byte[] body = "{}".getBytes(ProtocolConstants.UTF8);
        try {
            // Encryption refuses an expired token with ProtocolCryptExpireException before any
            // data is produced.
            new PpsClientExample.CryptData(AES_TOKEN, "1", KEYSTORE, PASSWORD).ecrypt(body, info(IHttpCryptData.CryptType.AES_CRYPT));
            fail("expired token");
        } catch (ProtocolCryptExpireException expected) {
        }
        try {
            // A null token makes decryption fail with ProtocolCryptException instead of a
            // NullPointerException.
            new PpsClientExample.CryptData(null, FAR_EXPIRY, KEYSTORE, PASSWORD).decrypt(body, info(IHttpCryptData.CryptType.AES_CRYPT));
            fail("missing token");
        } catch (ProtocolCryptException expected) {
        }
    }
}
