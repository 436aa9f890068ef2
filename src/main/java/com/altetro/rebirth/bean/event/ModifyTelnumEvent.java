/*
 * Immutable message carrying only the new phone number, fixed when it is built.
 */
package com.altetro.rebirth.bean.event;

/**
 * EventBus: 手机号已修改
 */
public class ModifyTelnumEvent {
	private final String telnum;

	public ModifyTelnumEvent(String telnum) {
		this.telnum = telnum;
	}

	public String getTelnum() {
		return telnum;
	}
}
