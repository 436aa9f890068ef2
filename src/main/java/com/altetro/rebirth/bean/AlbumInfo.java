/*
 * Photo record used both for server album data and as the OrmLite row of a photo waiting to
 * upload. Only the fields marked DatabaseField get a column; smallUrl, userId, createTime and
 * orderTime are never written to the table, so AlbumDao queries return them empty.
 */
package com.altetro.rebirth.bean;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

/**
 * 相册里的一张照片。服务器的照片有 id; 本地待上传的照片存在 AlbumDao 里, albumId 是本地行号,
 * classId 是它要上传到的班级或相册, state 0 上传中, -1 上传失败。
 */
public class AlbumInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Row key that the database assigns on insert; a new object holds 0 until AlbumDao.addList
	 * saves it.
	 */
	@DatabaseField(generatedId = true)
	private int albumId;
	@DatabaseField
	private int id;
	@DatabaseField
	private String descp;
	@DatabaseField
	private String url;
	@DatabaseField
	private String classId;
	@DatabaseField
	private int state;
	private String smallUrl;
	private String userId;
	private long createTime;
	private long orderTime;

	public AlbumInfo() {
	}

	/**
	 * albumId stays 0 here, so createOrUpdate treats the object as new and inserts a row.
	 */
	public AlbumInfo(int id, String descp, String url, String classId, int state) {
		this.id = id;
		this.descp = descp;
		this.url = url;
		this.classId = classId;
		this.state = state;
	}

	public int getAlbumId() {
		return albumId;
	}

	public int getId() {
		return id;
	}

	public String getDescp() {
		return descp;
	}

	public void setDescp(String descp) {
		this.descp = descp;
	}

	public String getUrl() {
		return url;
	}

	public String getSmallUrl() {
		return smallUrl;
	}

	public String getUserId() {
		return userId;
	}

	public long getCreateTime() {
		return createTime;
	}

	public long getOrderTime() {
		return orderTime;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
