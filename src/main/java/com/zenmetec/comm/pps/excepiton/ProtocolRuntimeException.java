package com.zenmetec.comm.pps.excepiton;

/**
 * @文件名称: ProtocolRuntimeException.java
 * @类路径: com.zenmetec.comm.pps.excepiton
 * 
 */
public class ProtocolRuntimeException extends RuntimeException {

    /**
     * @param msg
     */
    public ProtocolRuntimeException(String msg) {
        super(msg);
    }
}
