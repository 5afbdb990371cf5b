package com.zenmetec.comm.pps;

import com.zenmetec.comm.pps.client.ProtocolCriterion;

/**
 * 协议采用常量。
 *
 */
public class ProtocolConstants extends ProtocolCriterion{

	/** UTF-8字符集 **/
	public static final String UTF8 = "UTF-8";
	/** 日期格式化串 **/
	public static final String DATE_FORMAT = "yyyy-MM-dd";
	/** 送换行 **/
	public static final int  LF 	= 	0x0A ;
	/** 送回车 **/
	public static final int  CR 	= 	0x0D ;
	/** 文本结束标志 End of text **/
	public static final int  ETX 	= 	0x03 ;
	
	/**
	 * 下位机代号
	 */
	public static final String	FZJG		=	"fzjg";
	/**
	 * 站点ID
	 */
	public static final String	SITE_ID		=	"siteId";
	/**
	 * 业务代码
	 */
	public static final String	CLIENT_ID	=	"clientId";
	/**
	 * 接口ID
	 */
	public static final String  INTERFACE_ID = "interfaceId";
	/**
	 * 功能ID
	 */
	public static final String	FUNCTION_ID =   "functionId";
	
	/**
	 * 序列化类型
	 */
	public static final String	ENCODE_TYPE	=	"encodeType";

	/**
	 * PWSP客户端与服务端交互的信息
	 */
	public static final String	PWSP_BYTES	=	"pwsp_bytes";

	/**
	 * session定义：无session, 默认值
	 */
	public static final String	NIL_SESSION		=	"NIL";
	/**
	 * siteId定义：无 siteId, 默认值
	 */
	public static final String	NIL_SITEID		=	"UNKNOWN";

	/**
	 * 返回结果编码字段名称
	 */
	public static final String	APP_RET_CODE	=	"code";
	
	/**
	 * 返回结果信息字段名称
	 */
	public static final String	APP_RET_MSG	=	"message";
	
	/**
	 * 返回结果数据字段名称
	 */
	public static final String	APP_RET_DATA	=	"data";
	
	/**
	 * 公共成功信息
	 */
	public static final String  COMMON_CODE_SUCCESS_MSG = "SUCCESS";
	
	/**
	 * 公共成功编码 C100000
	 */
	public static final String  COMMON_CODE_SUCCESS  = "C100000";
	/**
	 * 服务端应用对接 的字符集为utf-8
	 */
	public static final String  APP_CHARSET_UTF8  = "utf-8";

	/**
     * sessionId在webservice接口中的字段名称（发起请求使用）
     */
    public static final String SESSION_NAME = "sessionId";
    
    /**
     * 同步服务token参数-设备号
     */
    public static final String PRAM_SYNC_TOKEN_CLIENTID  = "clientId";
    
    /**
     * 同步服务token参数-版本号
     */
    public static final String PRAM_SYNC_TOKEN_VERSION   = "version";
    
    /**
     * 互联网认证 clientId
     */
    public static final String HLW_CLIENT_ID  = "000000";
    
    /**
     * 互联网证书别名定义
     */
    public static final String HLW_CERTIFICATION_ALIAS  = "EXTRANET_000000";
    
}
