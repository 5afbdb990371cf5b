/*
 * Request bean that adds to RequestBean's fields the compression and encryption types to apply,
 * plus server id, client id and target URL strings. Every field is mutable through setters, and
 * the no-arg constructor leaves all of them null until set.
 */
package com.zenmetec.comm.pps.comm;

public class NetClientRequest extends RequestBean {

    private IHttpCompressData.CompressType compressType;
	private IHttpCryptData.CryptType cryptType;
	private String serverId;
	private String clientId;
	private String requestUrl;

	public NetClientRequest() {
	}

    /**
     * NetClientResponse builds its default no-crypt, no-compress request with this constructor;
     * the id and URL fields stay null.
     */
    public NetClientRequest(final IHttpCryptData.CryptType cryptType, final IHttpCompressData.CompressType compressType) {
        this.cryptType = cryptType;
		this.compressType = compressType;
	}

	public String getServerId() {
		return serverId;
	}

	public void setServerId(final String serverId) {
		this.serverId = serverId;
	}

	public IHttpCompressData.CompressType getCompressType() {
		return compressType;
	}

	public void setCompressType(final IHttpCompressData.CompressType compressType) {
		this.compressType = compressType;
	}

	public IHttpCryptData.CryptType getCryptType() {
		return cryptType;
	}

	public void setCryptType(final IHttpCryptData.CryptType cryptType) {
		this.cryptType = cryptType;
	}

	public String getRequestUrl() {
		return requestUrl;
	}

	public void setRequestUrl(final String requestUrl) {
		this.requestUrl = requestUrl;
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(final String clientId) {
		this.clientId = clientId;
	}
}
