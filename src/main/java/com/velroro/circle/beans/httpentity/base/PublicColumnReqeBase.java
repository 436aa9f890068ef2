/*
 * Base class for request bodies. Subclasses fill the protected fields, and outside code reads them
 * through getters; text is the one field a caller can also set.
 */
package com.velroro.circle.beans.httpentity.base;

/**
 * 所有朋友圈请求体的父类: the sign-in fields every request carries, plus text and avatar.
 */
public class PublicColumnReqeBase {
	protected String userid;
	protected String telnumber;
	protected String pwd;
	protected String TimeStamp;
	protected String Signature;
	protected String smalliconurl;
	protected String text;

	public String getUserid() {
		return userid;
	}

	public String getTelnumber() {
		return telnumber;
	}

	public String getPwd() {
		return pwd;
	}

	public String getTimeStamp() {
		return TimeStamp;
	}

	public String getSignature() {
		return Signature;
	}

	public String getSmalliconurl() {
		return smalliconurl;
	}

	public String getText() {
		return text;
	}

	/**
	 * This is the only setter. The other fields are written by subclasses or by classes in this
	 * package, since they are protected.
	 */
	public void setText(String text) {
		this.text = text;
	}
}
