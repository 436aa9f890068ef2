/*
 * A notice for one person: its message text and its creation time as a long.
 */
package com.altetro.rebirth.bean;

import java.io.Serializable;

/**
 * 个人通知
 */
public class IndividualNotice implements Serializable {
	private static final long serialVersionUID = 1L;
	private long createTime;
	private String msg;

	public long getCreateTime() {
		return createTime;
	}

	public String getMsg() {
		return msg;
	}
}
