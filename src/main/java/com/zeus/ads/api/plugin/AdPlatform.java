package com.zeus.ads.api.plugin;

/**
 * Ad networks that a plugin can serve.
 */
public enum AdPlatform {
    TT_AD,
    XIAOMI_AD,
    HUAWEI_AD
}
