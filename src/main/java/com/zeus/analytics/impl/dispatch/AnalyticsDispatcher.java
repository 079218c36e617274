/*
 * A process-wide singleton that turns app starts and pay events into tasks on one single-thread
 * executor, so they run one at a time, in submission order, off the caller's thread. init must run
 * first: it fixes the service list and the usage storage that the queued tasks reach through this
 * instance.
 */
package com.zeus.analytics.impl.dispatch;

import android.content.Context;

import com.zeus.analytics.impl.dispatch.storage.UsageRecordStorage;
import com.zeus.analytics.impl.ifc.IAnalyticsService;
import com.zeus.analytics.impl.ifc.entity.PayEvent;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.storage.ZeusStorageManager;
import com.zeus.log.api.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Records app opens and hands pay events to the analytics services listed under
 * META-INF/services. Its tasks run in order on one background thread.
 */
public class AnalyticsDispatcher {

    private static final String TAG = AnalyticsDispatcher.class.getName();
    private static final AnalyticsDispatcher INSTANCE = new AnalyticsDispatcher();

    /**
     * Package-private, like the fields below, so the task classes in this package, which receive
     * this instance, can reach them.
     */
    final ExecutorService executor = Executors.newSingleThreadExecutor();
    List<IAnalyticsService> analyticsServices;
    UsageRecordStorage usageRecordStorage;
    /**
     * volatile, so a value written on one thread is seen by reads on others.
     */
    volatile boolean versionUpdated;

    public static AnalyticsDispatcher getInstance() {
        return INSTANCE;
    }

    /**
     * Finds the analytics services, opens the usage record and records this app open.
     */
    public void init(Context context) {
        List<IAnalyticsService> services = new ArrayList<>();
        for (IAnalyticsService service : ServiceLoader.load(IAnalyticsService.class, IAnalyticsService.class.getClassLoader())) {
            services.add(service);
        }
        LogUtils.i(TAG, "[analytics services] " + services);
        analyticsServices = services;
        usageRecordStorage = new UsageRecordStorage(context);
        executor.execute(new VersionUpdateTask(this));
    }

    public void payEvent(PayEvent payEvent) {
        LogUtils.d(TAG, "[pay event] " + payEvent);
        // Returns at once; the event is handled later, after any task queued before it, including
        // the one init queued.
        executor.execute(new PayEventDispatchTask(this, payEvent));
    }

    void addPayAmount(float price) {
        ZeusStorageManager storage = ZeusStorageManager.getInstance();
        // Read-modify-write of the stored total; for example, a stored 6.0 plus a price of 12.0
        // writes back 18.0.
        storage.putFloat(ZeusSDK.PAY_AMOUNT_KEY, storage.getFloat(ZeusSDK.PAY_AMOUNT_KEY) + price);
    }

    void onAppOpen(boolean versionUpdated, int openCount) {
        LogUtils.i(TAG, "[app open] versionUpdated=" + versionUpdated + ",openCount=" + openCount);
    }
}
