package com.zeus.ads.api.plugin;

/**
 * Result of one load request.
 */
public interface OnAdLoadListener {
    void onAdLoaded();

    void onAdError(int code, String msg);
}
