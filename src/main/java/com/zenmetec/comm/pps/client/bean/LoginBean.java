/*
 * Holds three strings with plain getters and setters and no checks; each field stays null until
 * its setter is called.
 */
package com.zenmetec.comm.pps.client.bean;

public class LoginBean {
	
	String czygh;
	String czyxm;
	String sfzmhm;
	
	public String getCzygh() {
		return czygh;
	}
	public void setCzygh(String czygh) {
		this.czygh = czygh;
	}
	public String getCzyxm() {
		return czyxm;
	}
	public void setCzyxm(String czyxm) {
		this.czyxm = czyxm;
	}
	public String getSfzmhm() {
		return sfzmhm;
	}
	public void setSfzmhm(String sfzmhm) {
		this.sfzmhm = sfzmhm;
	}

}
