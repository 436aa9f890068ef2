// Stand-in for the Baidu map SDK's initializer (not served): records the application context
// the map classes would use; no key check, no broadcasts.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static Context context;

    public static void initialize(Context appContext) {
        context = appContext.getApplicationContext();
    }
}
