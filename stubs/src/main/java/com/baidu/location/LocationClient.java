// Stand-in for the Baidu location SDK (not served): a device whose fixes come from the setting
// read by BDLocation, delivered on the main thread, once or every scanSpan ms while started.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private int scanSpan;
    private boolean started;

    private final Runnable deliver = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            BDLocation fix = BDLocation.fromSetting();
            for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
                l.onReceiveLocation(fix);
            }
            // Any positive span repeats here, whereas the Baidu SDK gives one fix only when the
            // span is below 1000 ms.
            if (scanSpan > 0) {
                main.postDelayed(this, scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    /** ms between fixes; 0 for one fix per start or request. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void start() {
        if (!started) {
            started = true;
            main.post(deliver);
        }
    }

    /** Asks for one fix now; false when the client isn't started. */
    public int requestLocation() {
        if (!started) {
            return 6;
        }
        main.removeCallbacks(deliver);
        main.post(deliver);
        return 0;
    }

    public void stop() {
        started = false;
        main.removeCallbacks(deliver);
    }
}
