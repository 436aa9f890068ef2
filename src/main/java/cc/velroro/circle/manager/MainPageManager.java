/*
 * Passes through whatever ActivityStateTracker reports as current; nothing here checks that it is
 * the main screen.
 */
package cc.velroro.circle.manager;

import android.app.Activity;

/**
 * The main screen, while one is open (MainActivity registers it with ActivityStateTracker).
 */
public final class MainPageManager {
    public static Activity getInstance() {
        return ActivityStateTracker.getCurrent();
    }
}
