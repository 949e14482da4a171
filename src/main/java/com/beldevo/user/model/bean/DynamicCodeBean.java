package com.beldevo.user.model.bean;

/** A dynamic (one-time) login code sent to the user. */
public class DynamicCodeBean {
}
