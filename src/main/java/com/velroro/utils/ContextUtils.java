/*
 * Stateless helpers that each query one platform service or the display metrics of the given
 * context. A missing service reads as no network, no location, no SIM or no task in front; process
 * and version lookups fall back to the package name or an empty string.
 */
package com.velroro.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.util.List;

/** Screen, network, keyboard and process facts about the running app. */
public class ContextUtils {

    public static int convertDIP2PX(Context context, int dip) {
        // Pixels are dp times density, rounded: 10 dp at density 2.75 is 27.5, which gives 28.
        return Math.round(dip * context.getResources().getDisplayMetrics().density);
    }

    public static int convertPX2DIP(Context context, int px) {
        // This is the inverse, rounded: 28 px at density 2.75 is about 10.18, which gives 10, so a
        // round trip can be off by one.
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    public static int sp2px(Context context, float sp) {
        // applyDimension uses the scaled density, so unlike convertDIP2PX the user's font size
        // setting changes the result.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics()));
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidthBydp(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // 1080 pixels at density 2.75 is about 392.7, which gives 393 dp.
        return Math.round(dm.widthPixels / dm.density);
    }

    /** The measured width and height of a view that may not be laid out yet. */
    public static int[] getViewSize(View view) {
        // An UNSPECIFIED spec lets the view take the size it wants; the size its parent gives it
        // in layout can differ.
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        return new int[] {view.getMeasuredWidth(), view.getMeasuredHeight()};
    }

    /** True when a network is connected. */
    public static boolean getNetWorkState(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and the lack of an active network both give false.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isLocationSettingOPen(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either GPS or network location being enabled counts as on.
        return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    public static boolean isSIMStateAbsent(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing telephony service also counts as absent.
        return tm == null || tm.getSimState() == TelephonyManager.SIM_STATE_ABSENT;
    }

    /** Hides the keyboard that the activity's focused view holds. */
    public static void hidesoftInput(Activity activity) {
        View focus = activity.getCurrentFocus();
        // When nothing has focus, the decor view still supplies the window's token.
        hidesoftInput(activity, focus != null ? focus : activity.getWindow().getDecorView());
    }

    public static void hidesoftInput(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // A null view or a missing service makes this a no-op; flag 0 places no restriction on
        // which keyboard is hidden.
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hideSoftKeyboard(Activity activity) {
        // Does the same as hidesoftInput(Activity).
        hidesoftInput(activity);
    }

    /** True when another app's task is in front of this one. */
    public static boolean isApplicationBroughtToBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first listed task is checked. The result is true only when its top activity
        // comes from another package; a missing service, an empty list or a null top activity all
        // give false.
        List<ActivityManager.RunningTaskInfo> tasks = am == null ? null : am.getRunningTasks(1);
        return tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null
                && !tasks.get(0).topActivity.getPackageName().equals(context.getPackageName());
    }

    public static String getProcessName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procs = am == null ? null : am.getRunningAppProcesses();
        if (procs != null) {
            for (ActivityManager.RunningAppProcessInfo p : procs) {
                // The entry matching this process's pid supplies the name; with no match or no
                // list, the package name is returned.
                if (p.pid == android.os.Process.myPid()) {
                    return p.processName;
                }
            }
        }
        return context.getPackageName();
    }

    public static String getApplicationName(Context context) {
        // String.valueOf turns the loaded CharSequence label into a String.
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    public static String getVersionName(Context context) {
        try {
            // Returns an empty string, not null, when the package lookup fails.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The camera folder, ending in a separator; made when missing. */
    public static String getCameraDir() {
        // The result of mkdirs is ignored, so the path is returned even if the folder could not be
        // made; the trailing separator lets callers append a file name.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }
}
