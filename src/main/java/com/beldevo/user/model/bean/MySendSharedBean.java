package com.beldevo.user.model.bean;

import java.util.List;

/**
 * A share the account sent: the device (sn, devName) shared with another account (shareTo), id
 * being the share's. A group row of the list holds a device's shares in childList.
 */
public class MySendSharedBean {
    public String id;
    public String sn;
    public String devName;
    public String shareTo;
    public List<MySendSharedBean> childList;
    public boolean expand;
}
