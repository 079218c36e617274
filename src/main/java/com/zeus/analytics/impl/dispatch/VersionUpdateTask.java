/*
 * Counts app launches and detects a version upgrade from the stored UsageRecord, then calls
 * owner.onAppOpen with the upgrade flag and the open count. The first run creates a record with
 * count 1, the current version and zeroed pay data; later runs increment the count, fill a missing
 * first-open time and compare version codes before saving. versionUpdated is cleared at the start
 * so only this run's comparison decides it.
 */
package com.zeus.analytics.impl.dispatch;

import com.zeus.analytics.impl.dispatch.storage.entity.UsageRecord;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.utils.DateUtils;

class VersionUpdateTask implements Runnable {
    final AnalyticsDispatcher owner;
    VersionUpdateTask(AnalyticsDispatcher dispatcher) {
        owner = dispatcher;
    }

    @Override
    public void run() {
        // 安装、版本更新
        owner.versionUpdated = false;
        // Stays 1 when no storage exists, so onAppOpen is still called with false and 1.
        int openCount = 1;
        if (owner.usageRecordStorage != null) {
            int currentVersionCode = ZeusSDK.getInstance().getAppVersionCode();
            String currentVersionName = ZeusSDK.getInstance().getAppVersionName();
            UsageRecord usageRecord = owner.usageRecordStorage.getUsageRecord();
            if (usageRecord == null) {
                // 第一次安装应用
                usageRecord = new UsageRecord();
                // 启动次数为1
                usageRecord.setOpenCount(1);
                long currentTime = DateUtils.getStandardTime();
                // A standard time of zero or less falls back to the device clock.
                usageRecord.setFirstOpenTime(currentTime <= 0 ? System.currentTimeMillis() : currentTime);
                // 更新版本码
                usageRecord.setVersionCode(currentVersionCode);
                // 更新版本名
                usageRecord.setVersionName(currentVersionName);
                //存入历史游戏区服
                usageRecord.setServerRecord("");
                // 充值记录
                usageRecord.setPayCount(0);
                usageRecord.setPayAmount(ZeusSDK.getInstance().getPayAmount());
                // 保存
                owner.usageRecordStorage.insertUsageRecord(usageRecord);
            } else {
                // 非首次安装应用
                openCount = usageRecord.getOpenCount() + 1;
                // 更新启动次数
                usageRecord.setOpenCount(openCount);
                if (usageRecord.getFirstOpenTime() == 0) {
                    long currentTime = DateUtils.getStandardTime();
                    usageRecord.setFirstOpenTime(currentTime <= 0 ? System.currentTimeMillis() : currentTime);
                }
                long previousVersionCode = usageRecord.getVersionCode();
                // Stored 10 and current 12 gives true; a stored or current 0 counts as unknown and
                // gives false, as does a downgrade or the same version.
                if (currentVersionCode != 0 && previousVersionCode != 0 && currentVersionCode > previousVersionCode) {
                    owner.versionUpdated = true;
                }
                // Written back every run, so the next launch compares against this version.
                usageRecord.setVersionCode(currentVersionCode);
                usageRecord.setVersionName(currentVersionName);
                // 保存
                owner.usageRecordStorage.updateUsageRecord(usageRecord);
            }
        }
        owner.onAppOpen(owner.versionUpdated, openCount);
    }
}
