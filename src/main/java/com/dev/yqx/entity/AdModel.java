package com.dev.yqx.entity;

/** 广告: the ad row of a circle's list. */
public class AdModel {
}
