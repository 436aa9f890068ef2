/*
 * Tells whether a click came within 500 ms of the previous one, using one timestamp shared by
 * every caller in the process.
 */
package com.velroro.utils.ui;

import android.os.SystemClock;

public class UICommonUtil {
    private static final long MIN_INTERVAL_MS = 500;
    /**
     * A single value for the whole process, so a click on any view counts toward the next check.
     */
    private static long lastClick;

    /** True when this click follows the last one within MIN_INTERVAL_MS (a double tap to ignore). */
    public static synchronized boolean isFastClick() {
        // elapsedRealtime keeps counting when the wall clock is changed, so interval checks don't
        // jump.
        long now = SystemClock.elapsedRealtime();
        boolean fast = now - lastClick < MIN_INTERVAL_MS;
        // Updated even for fast clicks: taps every 300 ms keep counting as fast, for example 1000
        // then 1300 then 1600.
        lastClick = now;
        return fast;
    }
}
