/*
 * Queues an APK download with the system DownloadManager and returns its id, with a notification
 * while it runs and after it completes.
 */
package com.altetro.rebirth.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

/**
 * 下载新版本安装包 (系统下载管理, 完成后在通知栏点击安装)
 */
public class AppUpdateUtils {

	/** 返回下载任务id; 地址为空时返回 -1 */
	public static long downloadApk(Context context, String url, String appName) {
		if (Utils.isEmpty(url)) {
			return -1;
		}
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		request.setTitle(appName);
		request.setMimeType("application/vnd.android.package-archive");
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		// Saved as appName plus .apk in the app's external Downloads files dir, so appName must be
		// usable as a file name.
		request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, appName + ".apk");
		DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		return dm.enqueue(request);
	}
}
