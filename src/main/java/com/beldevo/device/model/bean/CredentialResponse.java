package com.beldevo.device.model.bean;

/**
 * The cloud's answer to a device password recovery: the credential the device checks and the
 * time of the request it belongs to.
 */
public class CredentialResponse {
    private String credential = "";
    private String reqTime = "";

    public String getCredential() {
        return credential;
    }

    public String getReqTime() {
        return reqTime;
    }
}
