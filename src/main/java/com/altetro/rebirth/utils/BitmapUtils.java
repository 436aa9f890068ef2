/*
 * Writes bitmaps to files, choosing PNG or JPEG by the file name, and names the app's temporary
 * image directory. saveBitmap and compressImage both go through write, which reports success as a
 * boolean.
 */
package com.altetro.rebirth.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class BitmapUtils {

	/** 临时图片目录, 以 "/" 结尾 */
	public static String getPrefixPath() {
		return FileUtils.appDir("images").getAbsolutePath() + "/";
	}

	/** 保存到相册目录 photo; 返回路径, 失败返回 "" */
	public static String saveBitmap(Context context, Bitmap bitmap, String name) {
		File dir = new File(android.os.Environment.getExternalStorageDirectory(), "photo");
		dir.mkdirs();
		File file = new File(dir, name);
		// Quality 100, the highest.
		return write(bitmap, file, 100) ? file.getAbsolutePath() : "";
	}

	/** 按 quality 压缩成 JPEG 存到 dst; 返回 dst (失败时文件不存在) */
	public static String compressImage(String src, String dst, int quality) {
		Bitmap bitmap = BitmapFactory.decodeFile(src);
		// An undecodable or missing src leaves dst unwritten, but dst is still returned.
		if (bitmap != null) {
			write(bitmap, new File(dst), quality);
		}
		return dst;
	}

	private static boolean write(Bitmap bitmap, File file, int quality) {
		// The check ignores case: "a.PNG" is written as PNG, while "a.jpg" or any other name is
		// written as JPEG.
		Bitmap.CompressFormat format = file.getName().toLowerCase().endsWith(".png")
				? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
		try (OutputStream out = new FileOutputStream(file)) {
			return bitmap.compress(format, quality, out);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
