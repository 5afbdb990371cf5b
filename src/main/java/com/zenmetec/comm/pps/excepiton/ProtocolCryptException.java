package com.zenmetec.comm.pps.excepiton;

/**
 * @文件名称: ProtocolCryptException.java
 * @类路径: com.zenmetec.comm.pps.excepiton
 * @描述: 加解密异常类
 * 
 */
public class ProtocolCryptException extends ProtocolException {

    /**
     * @param msg
     */
    public ProtocolCryptException(String msg) {
        super(msg);
    }
}
