/*
 * Serializable album record filled by Gson from the album list response, so field names follow the
 * JSON keys.
 */
package com.altetro.rebirth.activity.album.bean;

import java.io.Serializable;

public class Album implements Serializable {
	private static final long serialVersionUID = -5176785461669775568L;
	public String id;
	public String coverPictureUrl;
	public String name;
	public String descp;
	public long createTime;
	public String userId;
	public int type;
	public int albumSize;
}
