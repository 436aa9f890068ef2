/*
 * Serializable bean for a user's id, display name and two avatar URLs. The four-argument
 * constructor leaves lastUpdateTime at 0 until a caller sets it.
 */
package com.velroro.circle.beans.dbmodle;

import com.velroro.core.db.modle.BaseDBModle;

import java.io.Serializable;

/**
 * A user's name and avatars (table TB_USERINFO); lastUpdateTime is when the row was last fetched
 * or read, in ms.
 */
public class UserInfo extends BaseDBModle implements Serializable {
	/**
	 * Fixed, so saved or passed instances stay readable as long as the fields keep a compatible
	 * form.
	 */
	private static final long serialVersionUID = 1L;

	private String userID;
	private String name;
	private String smallIconURL;
	private String iconURL;
	/**
	 * Epoch milliseconds; 0 means never set, since neither constructor assigns it.
	 */
	private long lastUpdateTime;

	public UserInfo() {
	}

	public UserInfo(String userID, String name, String smallIconURL, String iconURL) {
		this.userID = userID;
		this.name = name;
		this.smallIconURL = smallIconURL;
		this.iconURL = iconURL;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSmallIconURL() {
		return smallIconURL;
	}

	public void setSmallIconURL(String smallIconURL) {
		this.smallIconURL = smallIconURL;
	}

	public String getIconURL() {
		return iconURL;
	}

	public void setIconURL(String iconURL) {
		this.iconURL = iconURL;
	}

	public long getLastUpdateTime() {
		return lastUpdateTime;
	}

	public void setLastUpdateTime(long lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	@Override
	public String toString() {
		// Leaves out iconURL and lastUpdateTime, so two rows that differ only there print the
		// same.
		return "UserInfo [userID=" + userID + ", name=" + name + ", smallIconURL=" + smallIconURL + "]";
	}
}
