package com.beldevo.user.model.bean;

import java.util.List;

/**
 * A share another account sent this one: the device (sn, devName, and how to reach it: address,
 * port, user, password), status 0 until accepted. A group row of the list holds a device's shares
 * in childList.
 */
public class MyReceiveSharedBean {
    public String id;
    public String sn;
    public String devName;
    public String from;
    public int status;
    public String address;
    public int port;
    public String user;
    public String password;
    public List<MyReceiveSharedBean> childList;
    public boolean expand;
}
