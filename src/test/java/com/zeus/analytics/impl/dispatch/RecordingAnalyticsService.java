package com.zeus.analytics.impl.dispatch;

import com.zeus.analytics.impl.ifc.IAnalyticsService;
import com.zeus.analytics.impl.ifc.entity.PayEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An analytics service listed in the tests' META-INF/services; it keeps what it is handed.
 */
public class RecordingAnalyticsService implements IAnalyticsService {

    static final List<PayEvent> EVENTS = new CopyOnWriteArrayList<>();

    @Override
    public void payEvent(PayEvent payEvent) {
        EVENTS.add(payEvent);
    }
}
