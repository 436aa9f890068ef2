/*
 * Passes info, warning and error messages to android.util.Log under the caller's tag.
 */
package com.velroro.utils.Log;

/** The module's log calls, passed on to android.util.Log. */
public class Log {

    public static void i(String tag, String msg) {
        // String.valueOf turns a null message into the text "null", so null messages are still
        // logged.
        android.util.Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        android.util.Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
    }
}
