/*
 * Reads an input stream fully into memory and decodes it as text, turning any IOException into an
 * unchecked ProtocolRuntimeException.
 */
package com.zenmetec.comm.pps.util;

import com.zenmetec.comm.pps.ProtocolConstants;
import com.zenmetec.comm.pps.excepiton.ProtocolRuntimeException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * @Filename StreamUtil.java
 * @Package com.zenmetec.comm.pps.util
 * 
 */
public class StreamUtil {

    /**
     * 读取流的全部内容,按UTF-8转为字符串
     * @param is
     * @return
     */
    public static String stream2string(InputStream is) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            // Reads in 4096-byte chunks until the end of the stream. The stream is left open, so
            // closing it is up to the caller.
            while ((read = is.read(buffer)) != -1) {
                bos.write(buffer, 0, read);
            }
            return bos.toString(ProtocolConstants.UTF8);
        } catch (IOException e) {
            throw new ProtocolRuntimeException(e.getMessage());
        }
    }
}
