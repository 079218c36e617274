package com.zeus.ads.api.entity;

import com.zeus.ads.api.plugin.AdPlatform;

/**
 * An ad position as configured: the network that serves it and that network's position id.
 */
public class AdsInfo {

    private final AdPlatform mAdPlatform;
    private final String mSourcePosId;

    public AdsInfo(AdPlatform adPlatform, String sourcePosId) {
        mAdPlatform = adPlatform;
        mSourcePosId = sourcePosId;
    }

    public AdPlatform getAdPlatform() {
        return mAdPlatform;
    }

    public String getSourcePosId() {
        return mSourcePosId;
    }

    @Override
    public String toString() {
        return "AdsInfo{adPlatform=" + mAdPlatform + ", sourcePosId='" + mSourcePosId + "'}";
    }
}
