/*
 * Starts a download of url to destinationPath; an implementation reports progress, success or
 * failure through Listener.
 */
package com.altetro.rebirth.plugin.download;

/**
 * 下载一个文件到本地路径, 结果回调给 Listener
 */
public interface DownloadFile {
	void download(String url, String destinationPath);

	interface Listener {
		void onSuccess(String url, String destinationPath);

		void onFailure(Exception e);

		void onProgressUpdate(int progress, int total);
	}
}
