/*
 * Carries the string fields of one request: major, minor, site, interface, function and session
 * identifiers plus a data payload, each with a plain getter and setter. No field is checked or
 * given a default, so each stays null until it is set.
 */
package com.zenmetec.comm.pps.comm;

public class RequestBean {

    private String major;
    private String minor;
    private String siteId;
    private String interfaceId;
    private String functionId;
    private String sessionId;
    /**
     * The payload is a single string, and nothing here imposes an encoding or a format on it.
     */
    private String data;

    public String getMajor() {
        return major;
    }

    public void setMajor(final String major) {
        this.major = major;
    }

    public String getMinor() {
        return minor;
    }

    public void setMinor(final String minor) {
        this.minor = minor;
    }

    public String getSiteId() {
        return siteId;
    }

    public void setSiteId(final String siteId) {
        this.siteId = siteId;
    }

    public String getInterfaceId() {
        return interfaceId;
    }

    public void setInterfaceId(final String interfaceId) {
        this.interfaceId = interfaceId;
    }

    public String getFunctionId() {
        return functionId;
    }

    public void setFunctionId(final String functionId) {
        this.functionId = functionId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(final String sessionId) {
        this.sessionId = sessionId;
    }

    public String getData() {
        return data;
    }

    public void setData(final String data) {
        this.data = data;
    }
}
