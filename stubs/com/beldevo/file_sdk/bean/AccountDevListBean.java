// Stand-in for a bean of the vendor file-sync SDK (com.beldevo.file_sdk.bean), which no public
// registry serves: the device list of a cloud account, as the sync hands it back.
package com.beldevo.file_sdk.bean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AccountDevListBean {
    /** When the list was last synced (ms). */
    public long updateTime;
    public List<Map<String, String>> list = new ArrayList<>();
}
