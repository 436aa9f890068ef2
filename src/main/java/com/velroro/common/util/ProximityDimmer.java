/*
 * Dims and hides the content of every registered activity while the proximity sensor reports
 * something near, and restores them when it moves away. One static listener is shared by all
 * activities. The first register call attaches it to the sensor, and the unregister call that
 * empties the set detaches it and clears the near flag. Sensor events write the near flag, and
 * both isNear and register read it, so an activity that registers late is dimmed at once.
 */
package com.velroro.common.util;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.util.HashSet;
import java.util.Set;

public final class ProximityDimmer {
    private static Set<Activity> activities = new HashSet<>();
    private static boolean near;

    public static boolean isNear() {
		return near;
	}
    
    private static void setBrightness(Activity act, boolean isDim) {
    	Window window = act.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// Takes the first child of the content frame, which is the root of the activity's own
		// layout; it is null until a layout has been set.
		View startLayout = ((ViewGroup)window.getDecorView().findViewById(android.R.id.content)).getChildAt(0);
		if (isDim) {
			lp.screenBrightness = 0.01f;
			if (startLayout != null) {
				startLayout.setVisibility(View.INVISIBLE);
			}
		} else {
			// -1 gives brightness control back to the system setting instead of a fixed level.
			lp.screenBrightness = -1.0F;
			if (startLayout != null) {
				startLayout.setVisibility(View.VISIBLE);
			}
		}
		window.setAttributes(lp);
    }

    public static synchronized void register(Activity act) {
        if (!activities.contains(act)) {
            // Only the first activity attaches the listener; it is not dimmed here and waits for
            // the first sensor event.
            if (activities.isEmpty()) {
                SensorManager sensorManager = (SensorManager) act.getSystemService(Context.SENSOR_SERVICE);
                Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
                if (sensor != null) {
                    sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_UI);
                }
            } else if (near) {
            	setBrightness(act, true);
            }
            activities.add(act);
        }
    }
    
    private static SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public final void onAccuracyChanged(Sensor sensor, int accuracy) {
            // nothing to do here
        }
        @Override
        public final void onSensorChanged(SensorEvent event) {
            // Events with a zero timestamp are ignored and leave the near flag unchanged.
            if (event.timestamp != 0) {
                near = checkNear(event);
                for (Activity activity : activities) {
            		setBrightness(activity, near);
                }
            }
        }
    };

    public static synchronized void unregister(Activity act) {
        activities.remove(act);
        // Brightness is restored even when act was never registered.
        setBrightness(act, false);
        if (activities.isEmpty()) {
            SensorManager sensorManager = (SensorManager) act.getSystemService(Context.SENSOR_SERVICE);
            sensorManager.unregisterListener(sensorListener);
            near = false;
        }
    }
    
	public static Boolean checkNear(SensorEvent event) {
		float distance = event.values[0];
		float max = event.sensor.getMaximumRange();
		// near when the distance is below the sensor's maximum range, capped at 4.001
		float range = max <= 4.001F ? max : 4.001F;
		// With a maximum range of 5 the limit is 4.001, so a reading of 3 is near; a sensor whose
		// maximum is 1 treats a reading of 1 as far and 0 as near.
		return distance < range;
	}
}
