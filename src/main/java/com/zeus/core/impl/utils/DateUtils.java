package com.zeus.core.impl.utils;

public class DateUtils {

    /**
     * The current time in milliseconds since the epoch.
     */
    public static long getStandardTime() {
        return System.currentTimeMillis();
    }
}
