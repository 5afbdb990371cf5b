/*
 * Describes a request's crypt type, client id and major/minor version, either copied from a
 * NetClientRequest or given directly; equality, hashing and toTokenKey use only clientId and
 * minor, so objects that differ in cryptType or major compare equal.
 */
package com.zenmetec.comm.pps.client.bean;

import com.zenmetec.comm.pps.comm.IHttpCryptData.CryptType;
import com.zenmetec.comm.pps.comm.NetClientRequest;

public class CryptInfo {
	
	CryptType cryptType;
	String clientId;
	String major;
	String minor;
	
	public CryptInfo() {
	}
	
	public CryptInfo(NetClientRequest request) {
		this.cryptType = request.getCryptType();
		this.clientId = request.getClientId();
		this.major = request.getMajor();
		this.minor = request.getMinor();
	}

	
	public CryptInfo(CryptType ct, String cid, String mj, String mn) {
		this.cryptType = ct;
		this.clientId = cid;
		this.major = mj;
		this.minor = mn;
	}
	
	/**
	 * Stores the ints as decimal strings, so (ct, cid, 3, 12) keeps major "3" and minor "12".
	 */
	public CryptInfo(CryptType ct, String cid, int mj, int mn) {
		this.cryptType = ct;
		this.clientId = cid;
		this.major = String.valueOf(mj);
		this.minor = String.valueOf(mn);
	}

	public CryptType getCryptType() {
		return cryptType;
	}

	public void setCryptType(CryptType cryptType) {
		this.cryptType = cryptType;
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public String getMajor() {
		return major;
	}

	public void setMajor(String major) {
		this.major = major;
	}

	public String getMinor() {
		return minor;
	}

	public void setMinor(String minor) {
		this.minor = minor;
	}
	
	/**
	 * For example, clientId "c1" and minor "2" give "c1-2".
	 */
	public String toTokenKey() {
		return getClientId() + "-" + getMinor();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		CryptInfo cryptInfo = (CryptInfo) o;

		// clientId and minor must be non-null here and in hashCode, or a NullPointerException
		// follows.
		if (!clientId.equals(cryptInfo.clientId)) return false;
		return minor.equals(cryptInfo.minor);

	}

	@Override
	public int hashCode() {
		int result = clientId.hashCode();
		result = 31 * result + minor.hashCode();
		return result;
	}
}
