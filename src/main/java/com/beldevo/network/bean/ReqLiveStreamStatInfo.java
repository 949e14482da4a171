package com.beldevo.network.bean;

/** The statistics of a live stream. */
public class ReqLiveStreamStatInfo {
}
