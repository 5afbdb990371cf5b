package com.zenmetec.comm.pps.excepiton;

/**
 * @文件名称: ProtocolException.java
 * @类路径: com.zenmetec.comm.pps.excepiton
 * @描述: 协议异常类
 * 
 */
public class ProtocolException extends Exception {

    /**
     * @param msg
     */
    public ProtocolException(String msg) {
        super(msg);
    }
}
