package com.beldevo.search.view;

/** What the open input dialog of the search holds: a name to save, or a temperature range. */
public class SearchFormState {
    private static String name = "";
    private static String minTemperature = "";
    private static String maxTemperature = "";

    public static void setName(String value) {
        name = value;
    }

    public static void setTemperatures(String min, String max) {
        minTemperature = min;
        maxTemperature = max;
    }

    public static String getName() {
        return name;
    }

    public static String getMinTemperature() {
        return minTemperature;
    }

    public static String getMaxTemperature() {
        return maxTemperature;
    }

    public static void clear() {
        name = "";
        minTemperature = "";
        maxTemperature = "";
    }
}
