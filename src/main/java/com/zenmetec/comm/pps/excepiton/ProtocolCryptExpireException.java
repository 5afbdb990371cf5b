package com.zenmetec.comm.pps.excepiton;

/**
 * @文件名称: ProtocolCryptExpireException.java
 * @类路径: com.zenmetec.comm.pps.excepiton
 * @描述: 密钥过期异常类
 * 
 */
public class ProtocolCryptExpireException extends ProtocolCryptException {

    /**
     * 错误码
     */
    private String code;

    /**
     * @param msg
     */
    public ProtocolCryptExpireException(String msg) {
        super(msg);
    }

    /**
     * @param code
     * @param msg
     */
    public ProtocolCryptExpireException(String code, String msg) {
        super(msg);
        this.setCode(code);
    }

    /**
     * @return错误码
     */
    public String getCode() {
        return code;
    }

    /**
     * @param 错误码
     */
    protected void setCode(String code) {
        this.code = code;
    }
}
