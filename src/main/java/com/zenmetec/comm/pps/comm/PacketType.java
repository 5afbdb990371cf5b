/*
 * Lists three packet payload kinds: string, JSON and binary.
 */
package com.zenmetec.comm.pps.comm;

public enum PacketType {
    STRING, JSON, BINARY
}
