package com.zeus.ads.api.plugin;

/**
 * Ad formats that a plugin may support.
 */
public enum AdType {
    SPLASH,
    BANNER,
    INTERSTITIAL,
    FULLSCREEN_VIDEO,
    VIDEO,
    NATIVE
}
