/*
 * Holds one file's name, a one-byte type code, its raw bytes and a checksum string behind plain
 * getters and setters. The byte array is stored and returned as the same reference, so changes
 * made to it by a caller show through.
 */
package com.zenmetec.comm.pps.comm;

public class FileObject {

    private String fileName;
    /** FileType的序号 **/
    private byte fileType;
    private byte[] data;
    private String checksum;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(final String fileName) {
        this.fileName = fileName;
    }

    public byte getFileType() {
        return fileType;
    }

    public void setFileType(final byte fileType) {
        this.fileType = fileType;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(final byte[] data) {
        this.data = data;
    }

    public String getChecksum() {
        return checksum;
    }

    public void setChecksum(final String checksum) {
        this.checksum = checksum;
    }
}
