/*
 * Holds the app-wide application object and static settings: the server domain, the web addresses
 * built from it, and screen size fields that are only declared here. onCreate records the instance
 * and context first, then runs the parent CCMainApplication setup, then registers itself with
 * CircleApplicationCache. The two overrides give the parent class the main screen and the login
 * screen to start.
 */
package com.altetro.rebirth.base;

import android.content.Context;

import cc.velroro.circle.CCMainApplication;

import com.altetro.rebirth.activity.LoginActivity;
import com.altetro.rebirth.activity.MainIMActivity;
import com.altetro.rebirth.loaddata.HttpUrl;
import com.altetro.rebirth.utils.SharedPreferencesUtil;
import com.velroro.circle.managers.cache.CircleApplicationCache;

/**
 * 宜教通 Application: the cc circle application, pointed at this app's screens.
 */
public class BaseApplication extends CCMainApplication {
	/**
	 * Set only in onCreate, so getInstance returns null until the system has created the
	 * application.
	 */
	private static BaseApplication instance;
	public static Context applicationContext;
	/** 服务器地址 (HttpUrl reads it when first loaded) */
	public static String domain = HttpUrl.PRODUCT_HTTP_POST;
	/**
	 * Both addresses are built once, when the class loads, from the domain value at that moment;
	 * assigning domain later does not change oaUrl or outInUrl.
	 */
	public static String oaUrl = domain + "/oa/index.html?from=app";
	public static String outInUrl = domain + "/oa/outin.html";
	public static String xgAccessId = "YOUR_XG_ACCESS_ID";
	public static String payMode = "00";
	public static int screenWidth;
	public static int screenHeight;

	@Override
	public void onCreate() {
		// Assigned before super.onCreate, so anything the parent's onCreate calls can already use
		// getInstance and applicationContext.
		instance = this;
		applicationContext = getApplicationContext();
		super.onCreate();
		CircleApplicationCache.setInstance(this);
	}

	public static BaseApplication getInstance() {
		return instance;
	}

	@Override
	public Class<?> getMainActivityClass() {
		return MainIMActivity.class;
	}

	@Override
	public Class<?> getLoginActivity() {
		return LoginActivity.class;
	}

	/** 退出登录: the next start shows the login form again */
	public void logout() {
		// Only this one flag changes; userId and every other saved preference are left as they
		// are.
		SharedPreferencesUtil.getInstance(this).setBoolean("IS_LOGIN", false);
	}

	/** 信鸽推送别名 "rrt"+userId; the push SDK is not part of this app, so nothing is bound */
	public void bindXgAlias() {
	}
}
