package com.beldevo.configure;

import java.io.Serializable;

/**
 * A choice of a setting list: its value, its text, an extra value (a key the device knows it by)
 * and whether it is checked; a temperature choice also holds its range.
 */
public class ComboBaseItem implements Serializable {
    public boolean bchecked;
    public int iItemValue;
    public String iItemString = "";
    public String iStrOtherValue = "";
    public String minTemperature = "";
    public String maxTemperature = "";
}
