package com.zeus.analytics.impl.ifc;

import com.zeus.analytics.impl.ifc.entity.PayEvent;

/**
 * An analytics backend. The dispatcher finds implementations listed under META-INF/services and
 * hands each one every pay event.
 */
public interface IAnalyticsService {
    void payEvent(PayEvent payEvent);
}
