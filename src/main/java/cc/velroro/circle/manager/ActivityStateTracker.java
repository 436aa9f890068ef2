/*
 * Tracks two activities in process-wide static atomic references: the one most recently resumed
 * and the main screen. Lifecycle callbacks feed both, register and unregister set or clear the
 * main screen directly, and getTopActivity and getCurrent read them back. handleIntent separately
 * turns a cloud message intent into an alert dialog.
 */
package cc.velroro.circle.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;

import cc.velroro.circle.MainActivity;
import cc.velroro.circle.R;

import java.util.concurrent.atomic.AtomicReference;

public final class ActivityStateTracker {

    private static AtomicReference<Activity> currentActivity = new AtomicReference<Activity>();
    private static AtomicReference<Activity> mainActivity = new AtomicReference<Activity>();

    public static void onActivityResumed(Activity activity) {
        currentActivity.set(activity);
        // A resumed MainActivity also becomes the main activity, so getCurrent works without a
        // separate register call.
        if (activity instanceof MainActivity) {
            mainActivity.set(activity);
        }
    }

    public static Activity getTopActivity() {
        return currentActivity.get();
    }

    public static void onActivityPaused(Activity activity) {
        Activity oldActivity = ActivityStateTracker.currentActivity.get();
        // Clears only when the pausing activity is the stored one, so a pause arriving after the
        // next activity resumed leaves the newer one in place.
        if (oldActivity != null && oldActivity == activity) {
            ActivityStateTracker.currentActivity.set(null);
        }
    }

    public static void register(Activity activity) {
        ActivityStateTracker.mainActivity.set(activity);
    }

    /**
     * Same identity check as onActivityPaused, applied to the main activity.
     */
    public static void unregister(Activity activity) {
        Activity oldActivity = ActivityStateTracker.mainActivity.get();
        if (oldActivity != null && oldActivity == activity) {
            ActivityStateTracker.mainActivity.set(null);
        }
    }

    public static Activity getCurrent() {
        return ActivityStateTracker.mainActivity.get();
    }

    public static boolean handleIntent(Activity context, Intent intent) {
        boolean isCloudMessage = false;
        Bundle extra = intent.getExtras();
        // getInt yields 0 when the key is absent, so only an explicit id of 100 counts as a cloud
        // message.
        if (extra != null && extra.getInt("cloudconstant_id") == 100) {
            String msg = extra.getString("cloudconstant_message");
            isCloudMessage = true;

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.systemmessage);
            builder.setMessage(msg);
            builder.setIcon(R.drawable.icon);
            builder.setPositiveButton(R.string.ok, null);
            builder.setCancelable(true);

            // Showing can throw if the context's window is gone; the error is printed and the
            // method still returns true.
            try {
                builder.show();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return isCloudMessage;
    }
}
