/*
 * Hands the application context to CircleApplicationCache when Android creates the Application
 * object, after the framework's own onCreate setup.
 */
package com.velroro.circle;

import android.app.Application;

import com.velroro.circle.managers.cache.CircleApplicationCache;

public class CircleApplication extends Application{
	@Override
	public void onCreate() {
		
		super.onCreate();
		CircleApplicationCache.setInstance(this.getApplicationContext());
	}

}
