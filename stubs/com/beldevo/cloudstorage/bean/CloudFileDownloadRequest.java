// Stand-in for the cloud-storage SDK's download request bean: a cloud clip to download and how far it got.
package com.beldevo.cloudstorage.bean;

import unnamed.DownloadRecord;

public class CloudFileDownloadRequest {
    public String videoId;
    public String fileName;
    public String strNameList;
    public String ossInfo;
    public int startTime;
    public int endTime;
    public String name;
    public int progress;
    public boolean encrypted;
    public String deviceId;
    public int chlIndex;
    public String dcUrl;
    public DownloadRecord record = DownloadRecord.Recording;

    public CloudFileDownloadRequest(String videoId, String fileName, String strNameList, String ossInfo, int startTime,
                                    int endTime) {
        this.videoId = videoId;
        this.fileName = fileName;
        this.strNameList = strNameList;
        this.ossInfo = ossInfo;
        this.startTime = startTime;
        this.endTime = endTime;
    }
}
