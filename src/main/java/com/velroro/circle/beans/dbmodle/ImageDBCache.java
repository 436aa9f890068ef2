/*
 * Model with two strings, the image URL and its Base64 text, read and written through plain
 * accessors.
 */
package com.velroro.circle.beans.dbmodle;

import com.velroro.core.db.modle.BaseDBModle;

/**
 * An image cached as Base64 text under its URL (table TB_IMAGE_CACHE).
 */
public class ImageDBCache extends BaseDBModle {
	private String URL;
	private String base64;

	public String getURL() {
		return URL;
	}

	public void setURL(String URL) {
		this.URL = URL;
	}

	public String getBase64() {
		return base64;
	}

	public void setBase64(String base64) {
		this.base64 = base64;
	}
}
