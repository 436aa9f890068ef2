/*
 * Looks up the application's display label through the application context's PackageManager, using
 * that same context's package name.
 */
package cc.velroro.circle.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class AppUtil {
    private static final String TAG = AppUtil.class.getName();

    /**
     * 获取应用程序名称
     */
    public static String getAppName(Context context) {
        ApplicationInfo applicationInfo = null;
        PackageManager packageManager = null;
        try {
            packageManager = context.getApplicationContext()
                    .getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(context
                    .getApplicationContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        // getApplicationLabel returns a CharSequence, which is cast to String here.
        return (String) packageManager.getApplicationLabel(applicationInfo);
    }
}
