/*
 * File helpers for external storage: a mount check, an app folder "rebirth/<sub>" under it, and
 * functions that name and copy a file. generatePath only names the upload copy and fileCopy writes
 * it, so staging an upload takes both calls.
 */
package com.altetro.rebirth.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

	/** SD卡是否可用 */
	public static boolean checkSaveLocationExists() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** 应用在SD卡上的目录 (sub 为子目录名), 不存在时创建 */
	static File appDir(String sub) {
		File dir = new File(Environment.getExternalStorageDirectory(), "rebirth/" + sub);
		// mkdirs returns false both when the folder already exists and when it can't be made. The
		// result isn't read, so the path comes back either way.
		dir.mkdirs();
		return dir;
	}

	public static boolean deleteFile(String path) {
		return path != null && new File(path).delete();
	}

	/** "http://h/a/b.pdf?x=1" -> "b.pdf" */
	public static String extractFileNameFromURL(String url) {
		if (url == null) {
			return "";
		}
		int q = url.indexOf('?');
		String s = q < 0 ? url : url.substring(0, q);
		// With no '/', lastIndexOf gives -1 and the whole string is returned; a trailing '/' gives
		// "".
		return s.substring(s.lastIndexOf('/') + 1);
	}

	/** 上传用的副本路径: 时间戳加原文件名 */
	public static String generatePath(String path) {
		return new File(appDir("upload"), System.currentTimeMillis() + "_" + new File(path).getName()).getAbsolutePath();
	}

	public static boolean fileCopy(String from, String to) {
		try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
			byte[] buf = new byte[8192];
			// read returns -1 at end of stream. Try-with-resources closes both streams, also when
			// an IOException ends the copy with false.
			for (int n; (n = in.read(buf)) > 0; ) {
				out.write(buf, 0, n);
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
