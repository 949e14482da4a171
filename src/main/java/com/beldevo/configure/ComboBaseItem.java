package com.beldevo.configure;

/** A choice of a setting list: its value and whether it is checked. */
public class ComboBaseItem {
    public boolean bchecked;
    public int iItemValue;
    public String iItemString = "";
}
