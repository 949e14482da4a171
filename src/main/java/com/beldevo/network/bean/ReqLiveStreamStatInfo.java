package com.beldevo.network.bean;

/** The statistics of a live stream: its connection id and the milliseconds to connect, log in and get the first stream data. */
public class ReqLiveStreamStatInfo {
    public String cid = "";
    public int connCost;
    public int loginCost;
    public int streamCost;
}
