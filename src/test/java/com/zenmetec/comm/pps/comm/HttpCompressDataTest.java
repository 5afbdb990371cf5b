/*
 * Round-trips data through HttpCompressData with GZIP and QuickLZ, and checks QuickLz against a
 * fixed compressed stream and a minimum ratio.
 */
package com.zenmetec.comm.pps.comm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenmetec.comm.pps.ProtocolConstants;
import com.zenmetec.comm.pps.compress.QuickLz;
import com.zenmetec.comm.pps.util.AESEngine;

import java.util.Random;

import org.junit.Test;

public class HttpCompressDataTest {

    private final HttpCompressData compressData = new HttpCompressData();

    @Test
    public void gzipAndQuickLzRoundTrip() throws Exception {
        byte[] random = new byte[5000];
        // The fixed seed makes the random input the same on every run. Random bytes do not
        // compress, so they test a body that grows rather than shrinks.
        new Random(7).nextBytes(random);
        byte[] text = "{\"data\":\"PPS 报文\",\"files\":[0,0,0,0,0,0,0,0,0,0,0,0]} zzzzzzzzzzzzzzzzzzzz".getBytes(ProtocolConstants.UTF8);
        // The empty array checks that a zero-length body survives both codecs.
        for (byte[] data : new byte[][] { new byte[0], text, random }) {
            for (IHttpCompressData.CompressType type : new IHttpCompressData.CompressType[] {
                    IHttpCompressData.CompressType.GZIP, IHttpCompressData.CompressType.QUICKLZ }) {
                assertArrayEquals(data, compressData.deCompress(compressData.compress(data, type), type));
            }
        }
    }

    @Test
    public void quickLzReadsKnownStreamAndCompresses() throws Exception {
        byte[] known = AESEngine.hexStringToByteArray("47470000006700000000000080517569636b4c5a206c6576656c203120696e2074686520505053207061636b8010008065743a20616161707725206162637045122c20656e642e");
        // This stream was not produced by this compressor, so decoding it shows QuickLz.decompress
        // reads existing level-1 data, not only its own output.
        assertEquals("QuickLZ level 1 in the PPS packet: aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa abcabcabcabcabcabcabc, end.",
                new String(QuickLz.decompress(known), ProtocolConstants.UTF8));

        StringBuilder repetitive = new StringBuilder();
        // 200 copies of a pattern with only 7 distinct digits give long repeats. Level 1 must then
        // shrink the data to under a quarter of its size and restore it exactly.
        for (int i = 0; i < 200; i++) {
            repetitive.append("{\"czygh\":\"").append(i % 7).append("\"},");
        }
        byte[] data = repetitive.toString().getBytes(ProtocolConstants.UTF8);
        byte[] compressed = QuickLz.compress(data, 1);
        assertTrue(compressed.length * 4 < data.length);
        assertArrayEquals(data, QuickLz.decompress(compressed));
    }
}
