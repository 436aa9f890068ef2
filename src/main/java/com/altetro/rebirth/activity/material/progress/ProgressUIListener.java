/*
 * Takes the four-argument progress callback, whatever thread it arrives on, and reposts it as
 * onUIProgressChanged on the main looper.
 */
package com.altetro.rebirth.activity.material.progress;

import android.os.Handler;
import android.os.Looper;

/**
 * A ProgressListener whose updates arrive on the main thread.
 */
public abstract class ProgressUIListener extends ProgressListener {
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public final void onProgressChanged(final long numBytes, final long totalBytes, final float percent, final float speed) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                onUIProgressChanged(numBytes, totalBytes, percent, speed);
            }
        });
    }

    public abstract void onUIProgressChanged(long numBytes, long totalBytes, float percent, float speed);
}
