/*
 * Immutable message carrying a new nickname and the id of the user it belongs to; both are fixed
 * when it is built.
 */
package com.altetro.rebirth.bean.event;

/**
 * EventBus: 群成员昵称已修改
 */
public class ModifyNickNameEvent {
	private final String nickname;
	private final String userid;

	public ModifyNickNameEvent(String nickname, String userid) {
		this.nickname = nickname;
		this.userid = userid;
	}

	public String getNickname() {
		return nickname;
	}

	public String getUserid() {
		return userid;
	}
}
