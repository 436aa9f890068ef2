/*
 * One choice of a vote, with its text, the id of the vote it belongs to, the count in
 * voteThisNumber and the isVote flag. Nothing can change these values after the object is built.
 */
package com.altetro.rebirth.bean;

import java.io.Serializable;

/**
 * 投票选项; isVote 1 表示我投了这一项。getId 是 Integer, 以便 List&lt;Integer&gt;.remove 按值删除。
 */
public class VoteOption implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private int voteId;
	private String choiceContent;
	private int voteThisNumber;
	private int isVote;

	public Integer getId() {
		return id;
	}

	public int getVoteId() {
		return voteId;
	}

	public String getChoiceContent() {
		return choiceContent;
	}

	public int getVoteThisNumber() {
		return voteThisNumber;
	}

	public int getIsVote() {
		return isVote;
	}
}
