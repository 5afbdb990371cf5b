/*
 * Checks that AesToken.toString followed by fromString restores clientId, version, token and
 * expiry unchanged.
 */
package com.zenmetec.comm.pps.client.bean;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AesTokenTest {

    @Test
    public void fromStringOfToString() {
        AesToken token = AesToken.fromString(AesToken.toString(new AesToken("000000", "3", "0a1b2c", "1893456000000")));
        assertEquals("000000", token.getClientId());
        assertEquals("3", token.getVersion());
        assertEquals("0a1b2c", token.getToken());
        assertEquals("1893456000000", token.getExpiry());
    }
}
