package com.beldevo.base.bean;

/**
 * An authorization code sent to the user to show.
 */
public class AuthData {
    private String authCode;

    public String getAuthCode() {
        return authCode;
    }
}
