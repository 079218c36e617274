/*
 * Forwards a payment event to every registered analytics service, first adding its price to the
 * dispatcher's running total when the event name matches channel_pay_success regardless of case.
 */
package com.zeus.analytics.impl.dispatch;

import com.zeus.analytics.impl.ifc.IAnalyticsService;
import com.zeus.analytics.impl.ifc.entity.PayEvent;

class PayEventDispatchTask implements Runnable {

    final AnalyticsDispatcher owner;
    final PayEvent event;

    PayEventDispatchTask(AnalyticsDispatcher dispatcher, PayEvent event) {
        owner = dispatcher;
        this.event = event;
    }

    @Override
    public void run() {
        // 计算充值总金额
        if ("channel_pay_success".equalsIgnoreCase(event.getPayEvent())) {
            owner.addPayAmount(event.getPrice());
        }
        // The amount is added even when no service is registered; a null or empty list only skips
        // forwarding.
        if (owner.analyticsServices != null && owner.analyticsServices.size() > 0) {
            for (IAnalyticsService analyticsService : owner.analyticsServices) {
                analyticsService.payEvent(event);
            }
        }
    }
}
