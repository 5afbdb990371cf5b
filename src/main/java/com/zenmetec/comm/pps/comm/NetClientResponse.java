/*
 * Serializable reply that pairs a result code and message with an optional data payload, file list
 * and int attachment, and links back to the request it answers. Constructors chain from fewest to
 * most arguments, defaulting the code to "200" and the message and data to null.
 */
package com.zenmetec.comm.pps.comm;

import java.io.Serializable;

public class NetClientResponse implements Serializable {

	/**
	 * Shared fallback used whenever a response is built with a null request; because it is one
	 * mutable static instance, a setter call on it is seen by every response holding it.
	 */
	public final static NetClientRequest DEFAULT_REQUEST = new NetClientRequest(IHttpCryptData.CryptType.NO_CRYPT, 
			IHttpCompressData.CompressType.NO_COMPRESS);

	public final static String SUCCESS = "200";

	/**
	 * request, code and message are package-private, so classes in this package can read and write
	 * them directly.
	 */
	NetClientRequest request;
    private Object data;
	private FileObject[] files;
    private int attachment;
    String code;
    String message;

	public NetClientResponse() {
	}

	/**
	 * Equivalent to the single-argument constructor.
	 */
	public static NetClientResponse create(final NetClientRequest request) {
		return new NetClientResponse(request, NetClientResponse.SUCCESS);
	}

	public NetClientResponse(final NetClientRequest request) {
		this(request, NetClientResponse.SUCCESS);
	}

	public NetClientResponse(final NetClientRequest request, final String code) {
		this(request, code, null);
	}

	public NetClientResponse(final NetClientRequest request, final String code, final String message) {
		this(request, code, message, null);
	}

	/**
	 * Only this constructor substitutes the default request for null; a later setRequest(null)
	 * leaves the field null. files stays null and attachment stays 0.
	 */
	public NetClientResponse(final NetClientRequest request, final String code, final String message, final Object data) {
		this.request = request;
		this.data = data;
		this.code = code;
		this.message = message;
		if (this.request == null) {
			this.request = NetClientResponse.DEFAULT_REQUEST;
		}
	}

	public NetClientRequest getRequest() {
		return request;
	}

	public void setRequest(final NetClientRequest request) {
		this.request = request;
	}

	public Object getData() {
		return data;
	}

    public void setData(final Object data) {
        this.data = data;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(final String message) {
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public void setCode(final String code) {
        this.code = code;
    }

	public FileObject[] getFiles() {
		return files;
	}

	public void setFiles(final FileObject[] files) {
		this.files = files;
	}

	public int getAttachment() {
		return attachment;
	}

	public void setAttachment(final int attachment) {
		this.attachment = attachment;
	}
}
