package com.beldevo.network.bean;

/** A request for the picture of a face snapshot. */
public class SearchYituSnapImageReq {
}
