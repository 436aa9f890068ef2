/*
 * Holds one voter's name, avatar and vote time, read through getters only. Being Serializable lets
 * it travel in an Intent or Bundle.
 */
package com.altetro.rebirth.activity.vote;

import java.io.Serializable;

/**
 * A voter as the vote detail and option-voter lists return it. votedSum is only set on the last
 * cell of the detail screen's voter strip, which shows the number of voters instead of a face.
 */
public class VoteUserInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String userId;
	private String userName;
	private String avatarUrl;
	/** when the vote was cast */
	private long voteTimeSec;
	/**
	 * Stays 0 for every real voter, since only the int constructor sets it.
	 */
	private int votedSum;

	public VoteUserInfo() {
	}

	/**
	 * Builds the count cell. Every other field stays null or 0.
	 */
	public VoteUserInfo(int votedSum) {
		this.votedSum = votedSum;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public String getUserName() {
		return userName;
	}

	public long getVoteTimeSec() {
		return voteTimeSec;
	}

	public int getVotedSum() {
		return votedSum;
	}
}
