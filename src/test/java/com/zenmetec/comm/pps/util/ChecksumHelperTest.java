package com.zenmetec.comm.pps.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ChecksumHelperTest {

    @Test
    public void rfc1071Checksum() {
        byte[] rfcExample = { 0x00, 0x01, (byte) 0xf2, 0x03, (byte) 0xf4, (byte) 0xf5, (byte) 0xf6, (byte) 0xf7 };
        // The words 0x0001 + 0xf203 + 0xf4f5 + 0xf6f7 sum to 0x2ddf0; folding the carry gives
        // 0xddf2, whose complement is 0x220d.
        assertEquals(0x220d, ChecksumHelper.calculateChecksum(rfcExample));
        // odd length: the last byte is the high byte of a padded word, ~(0x0102 + 0x0300)
        assertEquals(0xfbfd, ChecksumHelper.calculateChecksum(new byte[] { 0x01, 0x02, 0x03 }));
    }
}
