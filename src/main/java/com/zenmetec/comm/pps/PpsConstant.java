/*
 * Holds string constants for the pps service, namely one remote invoke path plus the parameter
 * keys for client, IP, request URI and error details.
 */
package com.zenmetec.comm.pps;

/**
 * pps服务相关常量。
 * 
 *
 */
public class PpsConstant {

	/**
	 * Relative path beginning with a slash, carrying no host or scheme.
	 */
	public static final String PPS_URL = "/ws/m/remote2/invoke";
	
    /** 接口ID **/
    public static final String PARAM_CLIENTID = "clientId";
    /** IP **/
    public static final String PARAM_IP = "ip";
    /** 远程接口路径 **/
    public static final String PARAM_URI = "requestUri";
    /** 错误码 **/
    public static final String PARAM_ERROR_CODE = "errorCode";
    /** 错误描述 **/
    public static final String PARAM_ERROR_DESC = "errorDesc";
    /** 异常堆栈信息   **/
    public static final String PARAM_EXP_CONTENT = "exceptionContent";
    
}
