package com.zeus.analytics.impl;

import com.zeus.analytics.impl.ifc.IAnalyticsService;
import com.zeus.analytics.impl.ifc.entity.PayEvent;
import com.zeus.log.api.LogUtils;

/**
 * Reports pay events: one log line each, with all the event's fields.
 */
public class LogAnalyticsService implements IAnalyticsService {

    private static final String TAG = LogAnalyticsService.class.getName();

    @Override
    public void payEvent(PayEvent payEvent) {
        LogUtils.i(TAG, "[pay event] " + payEvent);
    }
}
