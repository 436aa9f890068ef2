// Stand-in for the Hyphenate chat SDK (not served): small helpers.
package com.hyphenate.util;

import android.app.Activity;
import android.content.Context;

public class EasyUtils {
    /** True when the activity is the root of its task, i.e. nothing lies below it. */
    public static boolean isSingleActivity(Context context) {
        // A context that is not an activity gives false here, where the SDK asks the activity
        // manager how many activities the top task holds.
        return context instanceof Activity && ((Activity) context).isTaskRoot();
    }
}
