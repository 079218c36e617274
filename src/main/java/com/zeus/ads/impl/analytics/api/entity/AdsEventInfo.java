/*
 * A mutable ad event record filled field by field through setters; it has no getters, so toString
 * is the only way its values are read, and it prints any field never set as null.
 */
package com.zeus.ads.impl.analytics.api.entity;

import com.zeus.ads.api.plugin.AdPlatform;
import com.zeus.ads.api.plugin.AdType;

/**
 * One ad event: what happened, where, and for which position.
 */
public class AdsEventInfo {

    private String eventName;
    private String scene;
    /**
     * adType and adPlat print as their enum constant names.
     */
    private AdType adType;
    private AdPlatform adPlat;
    private String adPosId;
    private String msg;

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    public void setAdType(AdType adType) {
        this.adType = adType;
    }

    public void setAdPlat(AdPlatform adPlat) {
        this.adPlat = adPlat;
    }

    public void setAdPosId(String adPosId) {
        this.adPosId = adPosId;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    @Override
    public String toString() {
        return "AdsEventInfo{eventName='" + eventName + "', scene='" + scene + "', adType=" + adType
                + ", adPlat=" + adPlat + ", adPosId='" + adPosId + "', msg='" + msg + "'}";
    }
}
