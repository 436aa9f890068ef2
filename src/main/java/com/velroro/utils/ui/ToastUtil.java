/*
 * Shows toasts, straight away on the main thread or posted to it from other threads, and a plain
 * titled message dialog with an OK button about the network.
 */
package com.velroro.utils.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtil {
    /**
     * Bound to the main looper once, when the class loads; used to move toasts off worker threads.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** Shows a toast; must be called on the main thread. */
    public static void showShortToast(Context context, String text, int duration) {
        // The application context keeps the toast from holding on to an Activity. duration is
        // passed to Toast unchanged, so either length works despite the method's name.
        Toast.makeText(context.getApplicationContext(), text, duration).show();
    }

    /** Shows a toast from any thread by posting it to the main thread. */
    public static void showSynShortToast(final Context context, final String text, final int duration) {
        // Already on the main thread: shown at once, without waiting for a post.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showShortToast(context, text, duration);
        } else {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    // context and text are captured and used later, on the main thread.
                    showShortToast(context, text, duration);
                }
            });
        }
    }

    /** A dialog telling that the network can't be reached. */
    public static void showNoneNetworkDialog(Context context, String title, String message) {
        // The OK button has no listener, so it only closes the dialog. Showing a dialog needs a
        // context that can host a window, such as an Activity.
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }
}
