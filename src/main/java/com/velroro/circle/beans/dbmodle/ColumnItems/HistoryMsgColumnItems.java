/*
 * Column-name constants for the message history list of comments and lauds. NAME and SMALLICONURL
 * map to columns spelled REPLAYNAME and REPLAYSMALLICONURL, so code must use the constants' values
 * rather than their field names.
 */
package com.velroro.circle.beans.dbmodle.ColumnItems;

/**
 * 消息列表
 *
 */
public class HistoryMsgColumnItems {
	public static final String USERID = "USERID";// 评论人的ID
	public static final String NAME = "REPLAYNAME";// 评论人昵称
	public static final String SMALLICONURL = "REPLAYSMALLICONURL";// 评论人头像小地址
	public static final String TYPE = "TYPE";// 消息类型 Comment或Laud
	public static final String COMMENTARY = "COMMENTARY";// 消息内容text
	public static final String MSGID = "MSGID";// 消息ID
	public static final String REPLYID = "REPLYID";// 评论ID 当“type”为Laud时，该字段填空
	public static final String CMTTS = "CMTTS";// 评论产生时间
	public static final String MSGTEXT = "MSGTEXT";// 该消息内容text
	public static final String MSGMEDIAURL = "MSGMEDIAURL";// 该消息附件地址
}
