/*
 * Only flag can change after construction, so a picker toggles the choice on the same object it
 * shows. userType and content stay as created.
 */
package com.altetro.rebirth.activity.vote.po;

import java.io.Serializable;

/**
 * One target group of a vote: userType 4 teachers, 2 parents, 1 students; flag is whether it is
 * chosen.
 */
public class VoteRangePo implements Serializable {
	private static final long serialVersionUID = 1L;

	private int userType;
	private String content;
	private boolean flag;

	public VoteRangePo(int userType, String content, boolean flag) {
		this.userType = userType;
		this.content = content;
		this.flag = flag;
	}

	public int getUserType() {
		return userType;
	}

	public String getContent() {
		return content;
	}

	public boolean isFlag() {
		return flag;
	}

	/**
	 * VoteRangeAdapter reads this value for its tick, so the list must be redrawn after a change.
	 */
	public void setFlag(boolean flag) {
		this.flag = flag;
	}
}
