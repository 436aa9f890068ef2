/*
 * Serializable holder of three strings, with setters for all three, getters for two, and a
 * toString that prints all three.
 */
package com.velroro.circle.beans;

import java.io.Serializable;

/**
 * Who a post is shown to: circle ids and user ids, each a comma list, and the visible type.
 */
public class VisiableScopeInfo implements Serializable {
	/**
	 * Fixed, so serialized copies stay readable as long as the fields stay the same.
	 */
	private static final long serialVersionUID = 1L;

	private String circleid;
	private String userid;
	private String visabletype;

	public String getCircleid() {
		return circleid;
	}

	public void setCircleid(String circleid) {
		this.circleid = circleid;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setVisabletype(String visabletype) {
		this.visabletype = visabletype;
	}

	@Override
	public String toString() {
		return "VisiableScopeInfo [circleid=" + circleid + ", userid=" + userid + ", visabletype=" + visabletype + "]";
	}
}
