package com.zeus.ads.impl.analytics.api;

import com.zeus.ads.impl.analytics.api.entity.AdsEventInfo;
import com.zeus.log.api.LogUtils;

/**
 * Reports ad events: one log line each, with all the event's fields.
 */
public class ZeusAdsAnalytics {

    private static final String TAG = ZeusAdsAnalytics.class.getName();

    public static void adEvent(AdsEventInfo adsEventInfo) {
        LogUtils.i(TAG, "[ad event] " + adsEventInfo);
    }
}
