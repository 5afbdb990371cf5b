/*
 * Compresses and decompresses byte arrays by picking a codec from the requested type: GZIP uses
 * the JDK gzip streams, QUICKLZ uses QuickLz, and NO_COMPRESS returns the same array. The two
 * public methods mirror each other, so data must be decompressed with the type that compressed it.
 */
package com.zenmetec.comm.pps.comm;

import com.zenmetec.comm.pps.compress.QuickLz;
import com.zenmetec.comm.pps.excepiton.ProtocolException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class HttpCompressData implements IHttpCompressData {

	@Override
	public byte[] deCompress(byte[] srcByte, final CompressType type)
			throws ProtocolException, IOException {

		byte[] data = null;
		// A null type throws NullPointerException at the switch instead of reaching the default
		// branch.
		switch (type) {
		case NO_COMPRESS:
			data = srcByte;
			break;
		case GZIP:
			data = gzipDecompress(srcByte);
			break;
		case BZIP2:
			data = bzip2Decompress(srcByte);
			break;
		case QUICKLZ:
			data = QuickLz.decompress(srcByte);
			break;
		default:
			data = srcByte;
			break;
		}
		return data;
	}

	// BZIP2 is not implemented; the input is returned unchanged
	private static byte[] bzip2Decompress(byte[] srcByte) {
		return srcByte;
	}

	/**
	 * Reads the whole gzip stream into memory in 1024-byte chunks; non-gzip or truncated input
	 * raises IOException from the GZIPInputStream constructor or from read.
	 */
	private static byte[] gzipDecompress(byte[] srcByte) throws IOException {
		byte[] depBytes = null;
		ByteArrayInputStream bis = null;
		ByteArrayOutputStream bos = null;
		try {
			bis = new ByteArrayInputStream(srcByte);
			GZIPInputStream gis = new GZIPInputStream(bis);
			bos = new ByteArrayOutputStream();
			byte[] tmp = new byte[1024];// 缓冲器
			int read = 0;
			while ((read = gis.read(tmp)) != -1) {
				bos.write(tmp, 0, read);
			}
			gis.close();
			bos.flush();
			depBytes = bos.toByteArray();
		} finally {
			if (bos != null) {
				bos.close();
				bos = null;
			}
			if (bis != null) {
				bis.close();
				bis = null;
			}
		}
		return depBytes;
	}

	@Override
	public byte[] compress(byte[] srcByte, final CompressType type)
			throws ProtocolException, IOException {

		byte[] data = null;
		switch (type) {
		case NO_COMPRESS:
			data = srcByte;
			break;
		case GZIP:
			data = gzipCompress(srcByte);
			break;
		case BZIP2:
			data = bzip2Compress(srcByte);
			break;
		case QUICKLZ:
			data = QuickLz.compress(srcByte, 1); // level 1
			break;
		default:
			data = srcByte;
			break;
		}
		return data;
	}

	// BZIP2 is not implemented; returns null
	private static byte[] bzip2Compress(byte[] srcByte) {
		return null;
	}

	private static byte[] gzipCompress(byte[] srcByte) throws IOException {
		byte[] cmpBytes = null;
		ByteArrayOutputStream bos = null;
		try {
			bos = new ByteArrayOutputStream();
			GZIPOutputStream gout = new GZIPOutputStream(bos);
			// Closing the GZIPOutputStream writes the gzip trailer into bos, so toByteArray has to
			// come after close or the output would be incomplete.
			gout.write(srcByte);
			gout.flush();
			bos.flush();
			gout.close();
			cmpBytes = bos.toByteArray();
		} finally {
			if (bos != null) {
				bos.close();
				bos = null;
			}
		}
		return cmpBytes;
	}
}
