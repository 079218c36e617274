package com.zeus.ads.api.entity;

/**
 * What a plugin needs to start its ad network.
 */
public class AdInitParams {

    private final String mAppId;

    public AdInitParams(String appId) {
        mAppId = appId;
    }

    public String getAppId() {
        return mAppId;
    }

    @Override
    public String toString() {
        return "AdInitParams{appId='" + mAppId + "'}";
    }
}
