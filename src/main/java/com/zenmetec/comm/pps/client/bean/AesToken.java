/*
 * Carries four token strings and converts them to and from one text line with fields joined by
 * "||"; toKey uses only clientId and version, so tokens that differ only in token or expiry share
 * a key.
 */
package com.zenmetec.comm.pps.client.bean;

import org.apache.commons.lang3.StringUtils;

public class AesToken {
	
	/**
	 * Every field is null, so toString on it gives "null||null||null||null".
	 */
	public static final AesToken NIL = new AesToken(null,null,null,null);

	String clientId;
	String version;
	String token;
	String expiry;
	
	public AesToken() {
		
	}
	
	public AesToken(String cid, String v, String t, String ex) {
		clientId = cid;
		version = v;
		token = t;
		expiry = ex;
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getExpiry() {
		return expiry;
	}

	public void setExpiry(String expiry) {
		this.expiry = expiry;
	}
	
	public static String toString(AesToken token) {
		return token.getClientId() + "||" + token.getVersion() + "||" + token.getToken() + "||" + token.getExpiry();
	}
	
	public static String toKey(AesToken token) {
		return token.getClientId() + "||" + token.getVersion();
	}
	
	/**
	 * StringUtils.split treats each '|' as a separator and merges adjacent ones, so empty fields
	 * vanish, and fewer than four parts throws ArrayIndexOutOfBoundsException.
	 */
	public static AesToken fromString(String source) {
		String[] parts = StringUtils.split(source, "||");
		
		AesToken token = new AesToken();
		token.setClientId(parts[0]);
		token.setVersion(parts[1]);
		token.setToken(parts[2]);
		token.setExpiry(parts[3]);
		
		return token;
	}
	
}
