/*
 * Builds endpoint URLs by prefixing a path with one of two hosts from string resources,
 * app_host_http or auth_host; the path comes either as a literal or as a string resource.
 */
package cc.velroro.circle.network;

import android.content.Context;

import cc.velroro.circle.R;

/**
 * 统一管理Url的类
 */
public final class UrlBuilder {
	public static final String appUrlFromResource(Context con, int resId){
		String path = con.getString(resId);
		// Plain concatenation adds no separator, so each path must begin with its own slash.
		return con.getString(R.string.app_host_http).concat(path);
	}
	
	public static final String appUrl(Context con, String path){
		return con.getString(R.string.app_host_http).concat(path);
	}
	
	public static final String authUrlFromResource(Context con, int resId){
		String path = con.getString(resId);
		return con.getString(R.string.auth_host).concat(path);
	}
	
	public static final String authUrl(Context con, String path){
		return con.getString(R.string.auth_host).concat(path);
	}
}
