package com.beldevo.server.NVMSAccount.bean;

/** A channel of a device bound to the account. */
public class AccountChannelBean {
}
