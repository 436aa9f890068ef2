/*
 * A plain holder for one image load; its fields are public, and resource ids left unset stay 0.
 */
package com.altetro.rebirth.utils.images;

import android.net.Uri;
import android.view.View;

import java.io.File;

/**
 * 一次图片加载的设置: 来源 (url, file, drawableResId 或 uri 之一), 占位图, 错误图和目标View
 */
public class LoaderOptions {
	public String url;
	public File file;
	public int drawableResId;
	public Uri uri;
	public int placeHolderResId;
	public int errorResId;
	public View targetView;
}
