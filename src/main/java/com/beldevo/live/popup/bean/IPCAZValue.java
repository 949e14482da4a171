/*
 * Holds a channel's zoom and focus settings as plain properties keyed by nodeID. Every string
 * starts empty and the interval list starts as an empty array, not null.
 */
package com.beldevo.live.popup.bean;

import java.util.ArrayList;

/** A channel's zoom and focus (AZ) settings: whether it has them, the focus on IR change switch, focus types and intervals. */
public class IPCAZValue {
    private String nodeID = "";
    private boolean m_bSupportAZ;
    private int m_iIRChangeFoucsSwitch;
    /**
     * Final with no setter: callers fill or clear the list the getter returns, which is always
     * this same instance.
     */
    private final ArrayList<String> m_strFocusTypeList = new ArrayList<>();
    private String m_strFocusType = "";
    private String m_strTimeInterval = "";
    private String[] m_strTimeIntervalList = new String[0];

    public String getNodeID() { return nodeID; }
    public void setNodeID(String value) { nodeID = value; }
    public boolean getM_bSupportAZ() { return m_bSupportAZ; }
    public void setM_bSupportAZ(boolean value) { m_bSupportAZ = value; }
    public int getM_iIRChangeFoucsSwitch() { return m_iIRChangeFoucsSwitch; }
    public void setM_iIRChangeFoucsSwitch(int value) { m_iIRChangeFoucsSwitch = value; }
    public ArrayList<String> getM_strFocusTypeList() { return m_strFocusTypeList; }
    public String getM_strFocusType() { return m_strFocusType; }
    public void setM_strFocusType(String value) { m_strFocusType = value; }
    public String getM_strTimeInterval() { return m_strTimeInterval; }
    public void setM_strTimeInterval(String value) { m_strTimeInterval = value; }
    public String[] getM_strTimeIntervalList() { return m_strTimeIntervalList; }
    /**
     * Stores the array it is given without copying, so later writes to that array show here; a
     * null value replaces the empty default.
     */
    public void setM_strTimeIntervalList(String[] value) { m_strTimeIntervalList = value; }
}
