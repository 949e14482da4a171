package com.beldevo.network.bean;

import com.beldevo.configure.ComboItem;

import java.util.List;

/**
 * A search of face snapshots by time, camera, event type, person type, mask and body
 * temperature (a range in Celsius when temperatureType is "include").
 */
public class SearchYituSnapImageReq {
    public String startTime = "";
    public String endTime = "";
    public int resultCountLimit;
    public List<ComboItem> eventTypelist;
    public List<ComboItem> cameraList;
    public List<ComboItem> personTypeList;
    public String maskType = "";
    public String temperatureType = "";
    public String minTemperature = "";
    public String maxTemperature = "";
}
