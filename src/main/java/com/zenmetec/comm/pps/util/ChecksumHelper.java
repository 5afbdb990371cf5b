package com.zenmetec.comm.pps.util;

/**
 * @Filename ChecksumHelper.java
 * @Package com.zenmetec.comm.pps.util
 * 
 */
public class ChecksumHelper {

    public static long calculateChecksum(byte[] buf) {
        if (buf == null)
            return -1;

        int length = buf.length;
        int i = 0;

        long sum = 0;
        long data;

        // sum 16-bit big-endian words, folding the carry back in
        while (length > 1) {
            data = (((buf[i << 1] << 8) & 0xFF00) | ((buf[(i << 1) + 1]) & 0x00FF));
            sum += data;
            if ((sum & 0xFFFF0000) > 0) {
                sum = sum & 0xFFFF;
                sum += 1;
            }
            i++;
            length -= 2;
        }

        // odd trailing byte is padded as the high byte
        if (length > 0) {
            sum += (buf[(i << 1)] << 8 & 0xFF00);
            if ((sum & 0xFFFF0000) > 0) {
                sum = sum & 0xFFFF;
                sum += 1;
            }
        }

        sum = ~sum;
        sum = sum & 0xFFFF;
        return sum;

    }
}
