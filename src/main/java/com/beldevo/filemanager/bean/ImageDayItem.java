package com.beldevo.filemanager.bean;

import java.util.ArrayList;

/** The snapshots and recordings saved on one day (mDay, yyyy-MM-dd), newest first. */
public class ImageDayItem {
    public String mDay;
    public ArrayList<ImageItem> mList = new ArrayList<>();

    public static class ImageItem {
        public String mPath;
        /** The title shown for the file: its name without the extension. */
        public String strInfo;
        /** When the file was saved (its last-modified time), in ms. */
        public long mTime;
    }
}
