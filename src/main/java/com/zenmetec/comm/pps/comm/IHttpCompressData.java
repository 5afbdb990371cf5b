/*
 * Contract for turning byte arrays into and out of compressed form, with an enum naming each
 * selectable algorithm.
 */
package com.zenmetec.comm.pps.comm;

import com.zenmetec.comm.pps.excepiton.ProtocolException;

import java.io.IOException;

public interface IHttpCompressData {

	byte[] compress(byte[] b, CompressType type) throws ProtocolException,
			IOException;

	byte[] deCompress(byte[] b, CompressType type) throws ProtocolException,
			IOException;

	public enum CompressType {
		NO_COMPRESS, GZIP, BZIP2, QUICKLZ;
	}
}
