package com.beldevo.network.bean;

/** What a window reports about its first picture (JSON): milliseconds spent decoding and drawing. */
public class DecodeCostStatInfo {
    public int decodeCost;
    public int renderCost;
}
