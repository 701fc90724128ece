package com.sp.sdk.entity;

/**
 * 广告配置 (/advertise/config 的 config)
 */
public class AdvertiseConfig {
}
