/*
 * Holds integer constants for client message framing: a header magic number, two header values,
 * and ASCII control codes SOH, STX and ETX.
 */
package com.zenmetec.comm.pps.client;

public class ProtocolCriterion {
    /**
     * 报文头，魔数
     */
    public static final int HEADER_MAGICNUM = 0x1234;
    public static final int HEADER_MARJOR = 0x02;
    public static final int HEADER_MINOR = 0x00;
    public static final int HEADER_SOH = 0x01;
    public static final int BODY_STX = 0x02;
    public static final int BODY_ETX = 0x03;
}
