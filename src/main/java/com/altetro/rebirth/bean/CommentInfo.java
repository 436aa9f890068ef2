/*
 * Plain record for one comment: id, text, creation time, author name, author id and avatar.
 */
package com.altetro.rebirth.bean;

public class CommentInfo {

	/**
	 * 主键
	 */
	public int id;
	
	/**
	 * 评论内容
	 */
	public String content;

	/**
	 * 创建时间
	 */
	public long createTime;

	/**
	 * 评价人
	 */
	public String ownerName;

	/**
	 * 评价人ID
	 */
	public int fromOwnerId;
	
	/**
	 * 头像地址
	 */
	public String avatarUrl;

	public int fileId;
}
