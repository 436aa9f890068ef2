/*
 * Each download call starts its own thread, which fetches the url with HttpURLConnection and
 * streams it into the destination file. Progress after every chunk, and then success or failure,
 * are posted to handler, so the listener runs on that handler's thread.
 */
package com.altetro.rebirth.plugin.download;

import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 在后台线程用 HttpURLConnection 下载, 通过 handler 所在线程回调。失败时删掉不完整的文件。
 */
public class DownloadFileUrlConnectionImpl implements DownloadFile {
	/**
	 * Milliseconds, applied separately to connecting and to each read.
	 */
	private static final int TIMEOUT = 15000;
	private final Handler handler;
	private final Listener listener;

	public DownloadFileUrlConnectionImpl(Context context, Handler handler, Listener listener) {
		this.handler = handler;
		this.listener = listener;
	}

	@Override
	public void download(final String url, final String destinationPath) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				File file = new File(destinationPath);
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(TIMEOUT);
					conn.setReadTimeout(TIMEOUT);
					// A non-200 status is thrown as IOException, so it ends in the same catch as
					// network errors.
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
					}
					// This is -1 when the server sends no length, and listeners then get a total
					// of -1.
					final int total = conn.getContentLength();
					try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
						byte[] buf = new byte[8192];
						int done = 0;
						for (int n; (n = in.read(buf)) > 0; ) {
							out.write(buf, 0, n);
							done += n;
							// done keeps changing, so each posted Runnable captures its own final
							// copy.
							final int progress = done;
							handler.post(new Runnable() {
								@Override
								public void run() {
									listener.onProgressUpdate(progress, total);
								}
							});
						}
					} finally {
						conn.disconnect();
					}
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onSuccess(url, destinationPath);
						}
					});
				} catch (final Exception e) {
					// Any failure, even mid-stream, deletes the partial file before onFailure.
					file.delete();
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onFailure(e);
						}
					});
				}
			}
		}).start();
	}
}
