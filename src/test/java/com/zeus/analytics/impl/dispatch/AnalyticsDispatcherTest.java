/*
 * Checks the analytics dispatcher's usage record and pay handling, with each init call counting as
 * another app start. Work runs on the dispatcher's executor. drain therefore waits for an empty
 * task submitted to that executor before any result is read.
 */
package com.zeus.analytics.impl.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.zeus.analytics.impl.LogAnalyticsService;
import com.zeus.analytics.impl.dispatch.storage.entity.UsageRecord;
import com.zeus.analytics.impl.ifc.entity.PayEvent;
import com.zeus.core.impl.ZeusSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

/**
 * The dispatcher as ZeusSDK.init started it; each init stands for one app start.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsDispatcherTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final AnalyticsDispatcher dispatcher = AnalyticsDispatcher.getInstance();

    /**
     * Blocks on the Future of an empty task. The tests rely on that task finishing after the work
     * queued before it.
     */
    private void drain() throws Exception {
        dispatcher.executor.submit(() -> { }).get();
    }

    /**
     * One more init stands for one more app start. The record is read only after the executor has
     * been drained.
     */
    private UsageRecord reopen() throws Exception {
        dispatcher.init(context);
        drain();
        return dispatcher.usageRecordStorage.getUsageRecord();
    }

    /**
     * The init that ran before the test counted the first open. A second init raises the count to
     * 2 and keeps the first open time unchanged.
     */
    @Test
    public void opensAreCountedAndTheFirstOpenTimeIsKept() throws Exception {
        drain();
        UsageRecord first = dispatcher.usageRecordStorage.getUsageRecord();
        assertEquals(1, first.getOpenCount());
        assertTrue(first.getFirstOpenTime() > 0);
        assertEquals("1.0.0", first.getVersionName());

        UsageRecord second = reopen();
        assertEquals(2, second.getOpenCount());
        assertEquals(first.getFirstOpenTime(), second.getFirstOpenTime());
        assertFalse(dispatcher.versionUpdated);
    }

    /**
     * Raising versionCode to 3 marks the reopen as an update. Lowering it to 2 afterwards does
     * not, because 2 is below the stored 3.
     */
    @Test
    public void onlyAHigherVersionCodeCountsAsAnUpdate() throws Exception {
        drain();
        PackageInfo info = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName());
        info.versionCode = 3;
        assertEquals(3, reopen().getVersionCode());
        assertTrue(dispatcher.versionUpdated);
        info.versionCode = 2;
        reopen();
        assertFalse(dispatcher.versionUpdated);
    }

    /**
     * Only the pay-success name, in either letter case, adds to the pay amount: 6 + 12 = 18, and
     * the cancel event's 30 is left out. Every event, the cancel included, reaches the log service
     * in call order.
     */
    @Test
    public void paySuccessRaisesThePayAmountAndEveryEventReachesTheServices() throws Exception {
        dispatcher.payEvent(new PayEvent("channel_pay_success", 6f));
        dispatcher.payEvent(new PayEvent("channel_pay_cancel", 30f));
        dispatcher.payEvent(new PayEvent("CHANNEL_PAY_SUCCESS", 12f));
        drain();
        assertEquals(18f, ZeusSDK.getInstance().getPayAmount(), 0.001f);
        List<String> lines = ShadowLog.getLogsForTag(LogAnalyticsService.class.getName()).stream()
                .map(item -> item.msg).collect(Collectors.toList());
        assertEquals(List.of("[pay event] PayEvent{payEvent='channel_pay_success', price=6.0}",
                "[pay event] PayEvent{payEvent='channel_pay_cancel', price=30.0}",
                "[pay event] PayEvent{payEvent='CHANNEL_PAY_SUCCESS', price=12.0}"), lines);
    }
}
