package com.zenmetec.comm.pps.client;

public interface IObjectByteArrayConverter {

	/**
	 * Object To byte[]
	 * @param obj
	 * @return
	 */
    byte[]  convert(Object obj);
    
    /**
     * byte[] to Object
     * @param bs
     * @return
     */
    Object  toBean(byte[] bs);
    
}
