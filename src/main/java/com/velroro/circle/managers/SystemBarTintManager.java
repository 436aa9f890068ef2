/*
 * Adds nothing to the library class, so code under com.velroro.circle.managers can build its tint
 * manager for an activity.
 */
package com.velroro.circle.managers;

import android.app.Activity;

/**
 * The class circle's and the app's name for cc.velroro.circle.manager.SystemBarTintManager.
 */
public class SystemBarTintManager extends cc.velroro.circle.manager.SystemBarTintManager {
    public SystemBarTintManager(Activity activity) {
        super(activity);
    }
}
