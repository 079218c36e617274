/*
 * A plain holder whose seven fields match the usage_record columns of the same names, read and
 * written by UsageRecordStorage; fields never set stay zero or null.
 */
package com.zeus.analytics.impl.dispatch.storage.entity;

/**
 * How the app has been used on this device: opens, first open, version and payments.
 */
public class UsageRecord {

    private int openCount;
    private long firstOpenTime;
    /**
     * versionCode and versionName go to an INTEGER and a TEXT column respectively.
     */
    private int versionCode;
    private String versionName;
    /**
     * Stored as TEXT in server_record; the storage class does not interpret its content.
     */
    private String serverRecord;
    private int payCount;
    /**
     * Kept as a float to match the REAL column read through Cursor.getFloat.
     */
    private float payAmount;

    public int getOpenCount() {
        return openCount;
    }

    public void setOpenCount(int openCount) {
        this.openCount = openCount;
    }

    public long getFirstOpenTime() {
        return firstOpenTime;
    }

    public void setFirstOpenTime(long firstOpenTime) {
        this.firstOpenTime = firstOpenTime;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getServerRecord() {
        return serverRecord;
    }

    public void setServerRecord(String serverRecord) {
        this.serverRecord = serverRecord;
    }

    public int getPayCount() {
        return payCount;
    }

    public void setPayCount(int payCount) {
        this.payCount = payCount;
    }

    public float getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(float payAmount) {
        this.payAmount = payAmount;
    }
}
