/*
 * Four separate int fields with plain getters and setters and no checks or ranges, each left at 0
 * until a setter runs, so a value never set reads the same as one the camera cannot set.
 */
package com.beldevo.live.popup.bean;

/** The highest colour values an IP camera accepts (0: the colour cannot be set). */
public class IPCColorValue {
    private int m_iMaxBrightness;
    private int m_iMaxConstrast;
    private int m_iMaxSaturation;
    private int m_iMaxHue;

    public int getM_iMaxBrightness() { return m_iMaxBrightness; }
    public void setM_iMaxBrightness(int value) { m_iMaxBrightness = value; }
    public int getM_iMaxConstrast() { return m_iMaxConstrast; }
    public void setM_iMaxConstrast(int value) { m_iMaxConstrast = value; }
    public int getM_iMaxSaturation() { return m_iMaxSaturation; }
    public void setM_iMaxSaturation(int value) { m_iMaxSaturation = value; }
    public int getM_iMaxHue() { return m_iMaxHue; }
    public void setM_iMaxHue(int value) { m_iMaxHue = value; }
}
