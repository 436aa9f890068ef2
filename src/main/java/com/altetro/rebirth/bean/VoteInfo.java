/*
 * Holds one vote as a serializable bean with private fields and plain accessor pairs. No method
 * here converts or validates anything. Times are held twice, as display strings and as long
 * values, and the chosen options are held both as a raw string and as a VoteOption list. Setting
 * either form of a pair leaves the other unchanged, so whoever fills one must fill its partner.
 * Voter details are kept as a list of VoteUserInfo records.
 */
package com.altetro.rebirth.bean;

import com.altetro.rebirth.activity.vote.VoteUserInfo;

import java.io.Serializable;
import java.util.List;

public class VoteInfo implements Serializable {

	/**
	 * A fixed version id keeps serialized votes readable after compatible field changes.
	 */
	private static final long serialVersionUID = -7191324398980823976L;

//	available
//	checking
//	create_time
//	end_time
//	is_anonymity
//	is_myself_creation : 是否当前用户创建
//	is_open : 投票方式
//	option_details 选项解析
//	picture_url 图片路径
//	status_button : 按钮状态
//	status_vote : 投票状态
//	user_id 创建人id
//	user_name 用户名称
//	user_type : 1 学生；2 班主任；3 家长；
//	vote_choice_number 可选的投票数量
//	vote_desc 投票描述
//	vote_option_id
//	vote_title 投票标题
//	vote_type : 投票类型 1单选，2多选  3不记名
	
	private String id;
	private String creationUserId; //user_id
	private String creationUserName; //user_name
	private int userType; //user_type :
	private String voteTitle; //vote_title
	private String voteDesc; //vote_desc;
	private String picUrl; //picture_url
	/**
	 * voteChoiceNumber and userVoteNumber are separate ints, and nothing here ties one to the
	 * other.
	 */
	private int voteChoiceNumber; //vote_choice_number:
	private String endTimeString; //end_time
	/**
	 * endTimeVoteSec and endTimeString are set independently, so updating one does not refresh the
	 * other.
	 */
	private long endTimeVoteSec; //end_time_vote_sec
	private long creationTimeSec; //created_time_vote_sec
	private String creationTimeString; //created_time
	private int isAnonymity; //is_anonymity: 0 不是匿名投票 1 是匿名投票
	/**
	 * Codes 3 and 4 both mean the user has voted, so a "has voted" check must accept both. With
	 * these codes, statusVote >= 3 covers them.
	 */
	private int statusVote; //status_vote: 1 未读； 2 已读（未投票）；3 已投票,4 已投票并已读
	private int isMyselfCreation; //is_myself_creation: 0 不是当前用户创建； 1 当前用户是创建者
	private int isOpen; //is_open: 1 开放（公开）；0 不开放
	private int userVoteNumber; //user_vote_number: 用户可选的投票数量
	/**
	 * Anonymity is tracked separately in isAnonymity.
	 */
	private int voteType; //vote_type: 1 单选； 2 多选
	private String choiceVoteString; //choice_vote : 被选中的选项信息
	private List<VoteOption> choiceVote;
	private List<VoteUserInfo> userList;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCreationUserId() {
		return creationUserId;
	}

	public void setCreationUserId(String creationUserId) {
		this.creationUserId = creationUserId;
	}

	public String getCreationUserName() {
		return creationUserName;
	}

	public void setCreationUserName(String creationUserName) {
		this.creationUserName = creationUserName;
	}

	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	public String getVoteTitle() {
		return voteTitle;
	}

	public void setVoteTitle(String voteTitle) {
		this.voteTitle = voteTitle;
	}

	public String getVoteDesc() {
		return voteDesc;
	}

	public void setVoteDesc(String voteDesc) {
		this.voteDesc = voteDesc;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public int getVoteChoiceNumber() {
		return voteChoiceNumber;
	}

	public void setVoteChoiceNumber(int voteChoiceNumber) {
		this.voteChoiceNumber = voteChoiceNumber;
	}

	public String getEndTimeString() {
		return endTimeString;
	}

	public void setEndTimeString(String endTimeString) {
		this.endTimeString = endTimeString;
	}

	public long getEndTimeVoteSec() {
		return endTimeVoteSec;
	}

	public void setEndTimeVoteSec(long endTimeVoteSec) {
		this.endTimeVoteSec = endTimeVoteSec;
	}

	public long getCreationTimeSec() {
		return creationTimeSec;
	}

	public void setCreationTimeSec(long creationTimeSec) {
		this.creationTimeSec = creationTimeSec;
	}

	public String getCreationTimeString() {
		return creationTimeString;
	}

	public void setCreationTimeString(String creationTimeString) {
		this.creationTimeString = creationTimeString;
	}

	public int getIsAnonymity() {
		return isAnonymity;
	}

	public void setIsAnonymity(int isAnonymity) {
		this.isAnonymity = isAnonymity;
	}

	public int getVoteType() {
		return voteType;
	}

	public void setVoteType(int voteType) {
		this.voteType = voteType;
	}

	public int getStatusVote() {
		return statusVote;
	}

	public void setStatusVote(int statusVote) {
		this.statusVote = statusVote;
	}

	public int getUserVoteNumber() {
		return userVoteNumber;
	}

	public void setUserVoteNumber(int userVoteNumber) {
		this.userVoteNumber = userVoteNumber;
	}

	public int getIsOpen() {
		return isOpen;
	}

	public void setIsOpen(int isOpen) {
		this.isOpen = isOpen;
	}

	/**
	 * Returns the stored list itself, so a caller that edits it changes this vote's state.
	 */
	public List<VoteOption> getChoiceVote() {
		return choiceVote;
	}

	public String getChoiceVoteString() {
		return choiceVoteString;
	}

	public void setChoiceVoteString(String choiceVoteString) {
		this.choiceVoteString = choiceVoteString;
	}


	public int getIsMyselfCreation() {
		return isMyselfCreation;
	}

	public void setIsMyselfCreation(int isMyselfCreation) {
		this.isMyselfCreation = isMyselfCreation;
	}

	/**
	 * Stores the list reference as given and leaves choiceVoteString untouched.
	 */
	public void setChoiceVote(List<VoteOption> choiceVote) {
		this.choiceVote = choiceVote;
	}

	public List<VoteUserInfo> getUserList() {
		return userList;
	}

	/**
	 * Stores the list reference as given, so later edits through the caller's reference show up
	 * here.
	 */
	public void setUserList(List<VoteUserInfo> userList) {
		this.userList = userList;
	}

}
