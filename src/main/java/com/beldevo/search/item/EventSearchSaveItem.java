package com.beldevo.search.item;

import com.beldevo.configure.ComboItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A search saved under a name: its time range, limit, filters and plate, to run again later. */
public class EventSearchSaveItem implements Serializable {
    public String mSearchName = "";
    /** 1 face, 2 person, 3 vehicle, 4 combined. */
    public int mSearchEventDetailType;
    public String startTime = "";
    public String endTime = "";
    public int resultCountLimit;
    public int searchEventType;
    public int similarity;
    public List<ComboItem> eventTypelist = new ArrayList<>();
    public List<ComboItem> cameraList = new ArrayList<>();
    public List<ComboItem> personTypeList = new ArrayList<>();
    public String eventAttributeMessage = "";
    public String maskType = "";
    public String temperatureType = "";
    public String minTemperature = "";
    public String maxTemperature = "";
    public String plate = "";
}
