/*
 * Encodes a client request into the binary packet format and decodes the server's reply packet
 * from a stream. Writing runs in a fixed order: writeHeader, then writeBodyJson, then
 * writeBodyFile. Each body section is a type byte, decimal strings written with writeUTF, and
 * payload bytes framed by BODY_STX and BODY_ETX. Reading mirrors this: readRespHead fills the
 * response and the embedded request with version, compression and encryption settings, and
 * readRespBody then uses those settings. The reply header has a different layout from the request
 * header, and each read returns this so the two reads can be chained.
 */
package com.zenmetec.comm.pps.client;

import com.zenmetec.comm.pps.ProtocolConstants;
import com.zenmetec.comm.pps.client.bean.CryptInfo;
import com.zenmetec.comm.pps.comm.FileObject;
import com.zenmetec.comm.pps.comm.IHttpCompressData;
import com.zenmetec.comm.pps.comm.IHttpCryptData;
import com.zenmetec.comm.pps.comm.NetClientRequest;
import com.zenmetec.comm.pps.comm.NetClientResponse;
import com.zenmetec.comm.pps.comm.PacketType;
import com.zenmetec.comm.pps.excepiton.ProtocolException;
import com.zenmetec.comm.pps.util.ChecksumHelper;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The crypt, compression and converter collaborators are supplied by the caller and shared across
 * requests.
 */
public class DataPackageUtil {
	private Logger logger = LoggerFactory.getLogger(NetServiceInvoker.class);
    IHttpCryptData httpCryptData;
    IHttpCompressData   httpCompressData;
    IObjectByteArrayConverter   objectJsonConverter;

    public DataPackageUtil(IHttpCryptData httpCryptData, IHttpCompressData   httpCompressData, IObjectByteArrayConverter   objectJsonConverter) {
        this.httpCryptData = httpCryptData;
        this.httpCompressData = httpCompressData;
        this.objectJsonConverter = objectJsonConverter;
    }

    /**
     * Writes the request header. The attachment count must equal the number of file entries that
     * writeBodyFile later writes, because the server reads it to decide whether a binary body
     * follows.
     */
    public void writeHeader(DataOutputStream dos, NetClientRequest requestBean, int attachment) throws IOException {
        dos.writeByte(ProtocolConstants.HEADER_SOH);
        dos.writeInt(ProtocolConstants.HEADER_MAGICNUM);
        // A blank major version falls back to the protocol default. Otherwise the string is
        // parsed, and writeByte keeps only the low 8 bits.
        dos.writeByte(StringUtils.isBlank(requestBean.getMajor()) ? ProtocolConstants.HEADER_MARJOR : Integer.parseInt(requestBean.getMajor()));
        dos.writeByte(StringUtils.isBlank(requestBean.getMinor()) ? ProtocolConstants.HEADER_MINOR : Integer.parseInt(requestBean.getMinor()));
        dos.writeUTF(requestBean.getClientId());
        dos.writeUTF(ObjectUtils.defaultIfNull(requestBean.getInterfaceId(), ""));
        dos.writeUTF(ObjectUtils.defaultIfNull(requestBean.getFunctionId(), ""));
        dos.writeUTF(ObjectUtils.defaultIfNull(requestBean.getSiteId(), ProtocolConstants.NIL_SITEID));
        // Uses defaultIfEmpty, so a blank but non-empty session id is written as it is, while null
        // or "" becomes NIL_SESSION.
        dos.writeUTF(StringUtils.defaultIfEmpty(requestBean.getSessionId(), ProtocolConstants.NIL_SESSION));
        dos.writeInt(attachment);
        // Compression and encryption types travel as enum ordinals. The reader maps them back with
        // values()[n], so the enum order must match on both ends.
        dos.writeByte(requestBean.getCompressType().ordinal());
        dos.writeByte(requestBean.getCryptType().ordinal());
    }

    /**
     * Pipeline: convert the request to bytes, encrypt, then compress. The checksum is taken over
     * the final compressed bytes, which are the exact bytes placed between STX and ETX.
     */
    public void writeBodyJson(DataOutputStream dos, NetClientRequest request) throws IOException, ProtocolException {
        dos.writeByte(PacketType.JSON.ordinal());

        byte[] jsonBytes = objectJsonConverter.convert(request);
        CryptInfo cryptInfo = new CryptInfo(request);
        jsonBytes = httpCryptData.ecrypt(jsonBytes, cryptInfo);
        byte[] compress = httpCompressData.compress(jsonBytes, request.getCompressType());
        long checksum = ChecksumHelper.calculateChecksum(compress);
        int length = compress.length;
        // Length and checksum are sent as decimal text, not as binary ints. For example, 1024
        // bytes become writeUTF("1024"): a 2-byte length prefix followed by four ASCII digits.
        dos.writeUTF(String.valueOf(length));
        dos.writeUTF(String.valueOf(checksum));
        dos.writeByte(ProtocolConstants.BODY_STX);
        dos.write(compress, 0, length);
        dos.writeByte(ProtocolConstants.BODY_ETX);
    }

    /**
     * Writes nothing at all, not even the type byte, for null or empty input. This matches the
     * attachment count of 0 that doPostWithStream puts in the header in that case.
     */
    public void writeBodyFile(DataOutputStream dos, FileObject[] files) throws IOException {
        if (files == null || files.length == 0) {
            return;
        }
        dos.writeByte(PacketType.BINARY.ordinal());
        int count = files.length;
        dos.writeUTF(String.valueOf(count));
        for (int i = 0; i < count; ++i) {
            FileObject file = files[i];
            // Per-file layout: length, checksum, STX, name, type byte, raw data, ETX. Unlike the
            // JSON body, file data is neither encrypted nor compressed.
            dos.writeUTF(String.valueOf(file.getData().length));
            long checksum = ChecksumHelper.calculateChecksum(file.getData());
            dos.writeUTF(String.valueOf(checksum));
            dos.writeByte(ProtocolConstants.BODY_STX);
            dos.writeUTF(file.getFileName());
            dos.writeByte(file.getFileType());
            dos.write(file.getData(), 0, file.getData().length);
            dos.writeByte(ProtocolConstants.BODY_ETX);
        }
    }

    /**
     * The SOH and magic number checks reject a stream that is not a packet of this protocol before
     * any field is trusted.
     */
    public DataPackageUtil readRespHead(DataInputStream dis, NetClientResponse response) throws Exception {
        int soh = dis.readByte();
        if (soh != ProtocolConstants.HEADER_SOH) {
            throw new ProtocolException("soh is error");
        }
        int magicNum = dis.readInt();
        if (magicNum != ProtocolConstants.HEADER_MAGICNUM) {
            throw new ProtocolException("magicNum is error");
        }
        int major = dis.readByte();
        int minor = dis.readByte();
        String clientId = dis.readUTF();
        int attachment = 0;
        // 主版本号大于1时报文头包含附件数
        if (major > 1) {
            attachment = dis.readInt();
        }
        int compressType = dis.readByte();
        int cryptType = dis.readByte();
        // The result code is the last header field. It is stored on the response, while the
        // version and codec settings are written back onto the request that the response wraps.
        String code = dis.readUTF();

        response.getRequest().setMajor(String.valueOf(major));
        response.getRequest().setMinor(String.valueOf(minor));
        response.getRequest().setClientId(clientId);
        response.setCode(code);
        response.setAttachment(attachment);
        response.getRequest().setCompressType(IHttpCompressData.CompressType.values()[compressType]);
        response.getRequest().setCryptType(IHttpCryptData.CryptType.values()[cryptType]);
        return this;
    }

    /**
     * Reads one body section selected by its type byte. A type other than BINARY or JSON leaves
     * the response unchanged, and a byte outside the enum range throws
     * ArrayIndexOutOfBoundsException.
     */
    public DataPackageUtil readRespBody(DataInputStream dis, NetClientResponse response) throws IOException, ProtocolException {
        int packetType = dis.readByte();
        PacketType type = PacketType.values()[packetType];
        switch (type) {
            case BINARY:
                readRespBodyAsFiles(dis, response);
                break;
            case JSON:
                readRespBodyAsJson(dis, response);
                break;
        }
        return this;
    }

    protected void readRespBodyAsJson(DataInputStream dis, NetClientResponse response) throws IOException, ProtocolException {
        String length = dis.readUTF();
        String checksum = dis.readUTF();
        // A blank length maps to -1, so it is rejected the same way as a negative one.
        int dataLength = StringUtils.isBlank(length) ? -1 : Integer.parseInt(length);
        if (dataLength < 0) {
            throw new ProtocolException("length is error");
        }
        int stx = dis.readByte();
        if (stx != ProtocolConstants.BODY_STX) {
            throw new ProtocolException("stx is error");
        }
        // 读取字节
        byte[] rawData = readBytes(dis, dataLength);
        logger.info("read data length : " + rawData.length + ", actually:" + rawData.length);
        int etx = dis.readByte();
        if (etx != ProtocolConstants.BODY_ETX) {
            throw new ProtocolException("etx is error");
        }
        CryptInfo cryptInfo = new CryptInfo(response.getRequest());
        // Undoes writeBodyJson in reverse order, decompressing first and then decrypting. The
        // checksum text is handed to decryptAndVerify, which decides whether the data passes.
        rawData = httpCompressData.deCompress(rawData, response.getRequest().getCompressType());
        byte[] bytes = httpCryptData.decryptAndVerify(rawData, cryptInfo, Long.parseLong(checksum));
        response.setData(new String(bytes, ProtocolConstants.APP_CHARSET_UTF8));
        // When the header announced attachments, a second section is read from the same stream. It
        // is normally the BINARY file list that the server appended.
        if (response.getAttachment() > 0) {
            readRespBody(dis, response);
        }
    }

    protected void readRespBodyAsFiles(DataInputStream dis, NetClientResponse response) throws IOException, ProtocolException {
        // The count is parsed with Integer.valueOf, so non-numeric text surfaces as
        // NumberFormatException rather than ProtocolException.
        int fileCount = Integer.valueOf(dis.readUTF());
        if (fileCount < 0) {
            throw new ProtocolException("file count is error");
        }
        List<FileObject> fileObjects = new ArrayList<FileObject>();
        for (int i = 0; i < fileCount; i++) {
            FileObject fileObject = new FileObject();
            String contentLength = dis.readUTF();
            fileObject.setChecksum(dis.readUTF());

            int stx = dis.readByte();
            if (ProtocolConstants.BODY_STX != stx) {
                logger.info("Invalid start of file sign : " + stx);
                throw new ProtocolException("Invalid start of file sign : " + stx);
            }
            logger.debug("Read file STX:" + stx);

            fileObject.setFileName(dis.readUTF());
            fileObject.setFileType(dis.readByte());
            byte[] data = null;
            int dataLength = -1;
            try {
                // The length string was read before STX, name and type, but it is only parsed
                // here, after those fields have been consumed.
                dataLength = StringUtils.isBlank(contentLength) ? -1 : Integer.parseInt(contentLength);
            } catch (Exception e) {
                logger.info("Parsing String length exception: ", e);
                throw new ProtocolException(e.getMessage());
            }
            if (dataLength == -1) {
                logger.info("not able to deal with -1 length of data");
                throw new ProtocolException("not able to deal with -1 length of data");
            }
            if (dataLength < 0) {
                logger.info("not able to deal with negative length of data");
                throw new ProtocolException("not able to deal with negative length of data");
            }
            // 读取字节
            data = readBytes(dis, dataLength);
            logger.info("read file length : " + data.length + ", actually:" + data.length);

            // A blank checksum maps to -1, which skips verification for that file.
            long checksumValue = StringUtils.isBlank(fileObject.getChecksum()) ? -1 : Long.parseLong(fileObject.getChecksum());
            if (checksumValue != -1) {
                httpCryptData.verifyChecksum(data, checksumValue);
            }
            fileObject.setData(data);
            fileObjects.add(fileObject);
            // A wrong ETX is only logged here. This differs from the JSON path, which throws.
            int etx = dis.readByte();
            if (ProtocolConstants.BODY_ETX != etx) {
                logger.info("Invalid end of file sign : " + etx);
            }
            logger.debug("Read file ETX:" + etx);
        }
        response.setFiles(fileObjects.toArray(new FileObject[fileObjects.size()]));
    }

    /**
     * Loops because a single read may return fewer bytes than asked. For example, with length
     * 20000 it makes at least three reads of up to 8192, 8192 and 3616 bytes. A length of 0
     * returns an empty array without reading, and an early end of stream raises EOFException.
     */
    private static byte[] readBytes(DataInputStream dis, int length) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, 8192));
        byte[] buffer = new byte[8192];
        int remaining = length;
        while (remaining > 0) {
            int read = dis.read(buffer, 0, Math.min(buffer.length, remaining));
            if (read == -1) {
                throw new EOFException("unexpected end of stream");
            }
            out.write(buffer, 0, read);
            remaining -= read;
        }
        return out.toByteArray();
    }

}
