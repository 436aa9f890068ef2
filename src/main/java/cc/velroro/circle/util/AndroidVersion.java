package cc.velroro.circle.util;

import android.os.Build;

/**
 * Utilities for handling the Android version.
 */
public final class AndroidVersion {

    /**
     * API level 11 is Honeycomb, so this is true on that release and every later one.
     */
    public static boolean isHoneycombOrLater() {
        return Build.VERSION.SDK_INT >= 11;
    }
}
