package com.beldevo.login.model.bean;

/** The cloud's answer to an account check before registering: whether the account exists. */
public class AccountRegisterResp {
    public boolean isExist;
}
