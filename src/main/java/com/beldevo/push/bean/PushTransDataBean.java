package com.beldevo.push.bean;

/** The transparent data of a push message: the id (GUID) of the channel it is about. */
public class PushTransDataBean {
    public String CID;
}
