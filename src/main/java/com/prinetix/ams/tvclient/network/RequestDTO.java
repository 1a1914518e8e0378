/*
 * Request envelope sent as JSON by the providers: busiCode names the server operation and
 * busiParams carries its payload object.
 */
package com.prinetix.ams.tvclient.network;

public class RequestDTO {

    private String busiCode;
    private Object busiParams;

    public String getBusiCode() {
        return busiCode;
    }

    public void setBusiCode(String busiCode) {
        this.busiCode = busiCode;
    }


    public Object getBusiParams() {
        return busiParams;
    }

    public void setBusiParams(Object busiParams) {
        this.busiParams = busiParams;
    }
}
