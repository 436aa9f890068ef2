/*
 * Holds the JSON key names that request bodies write, such as ReplyCommentReqe.toJson putting
 * msgid, userid and replycommentid. The values are wire names, so their exact spelling and case
 * must match the server. TimeStamp and Signature are capitalised, while targetUserid and mediaUrl
 * use camel case and most others are lower case.
 */
package com.velroro.circle.beans.httpentity.base;

/**
 *请求消息体中的所有公用字段
 */
public class RequestPublicColumnItems {
	public static final String USERID = "userid";//用户标识
	public final static String TELNUMBER = "telnumber";//电话号码
	public final static String PWD = "pwd";//密码
	/**
	 * Capitalised on the wire; changing the case would send a different key.
	 */
	public final static String TIMESTAMP = "TimeStamp";//时间戳
	public final static String SIGNATURE = "Signature";//签名串
	public final static String NAME = "name";//用户名字
	public final static String SMALLICONURL = "smalliconurl";//用户头像地址
	
	public final static String INVISIBLE_SCOPE = "invisible_scope";//本消息发布者不希望浏览此消息的圈子列表
	
	public final static String MEDIAURL = "mediaUrl";//多媒体地址
	public final static String MEDIASMALLURL = "mediaSmallUrl";//多媒体小图地址
	
	public final static String CIRCLEID = "circleid";//圈子ID
	public final static String SHAREURL = "shareurl";//分享URL链接
	public final static String MSGTYPE = "msgtype";//消息类型
	public final static String BUZTYPE = "buztype";
	/**
	 * The numeric codes for this key are CommonManager.VISIBLE_TYPE_ALL, VISIBLE_TYPE_OWN and
	 * VISIBLE_TYPE_PART, 0, 1 and 2.
	 */
	public final static String VISIBLE_TYPE = "visible_type";//圈子可见类型：0、所有圈子，1、仅自己，2、部分可见
	public final static String VISIBLE_SCOPE = "visible_scope";//可见的圈子范围
	public final static String LONGITUDE = "longitude"; //经度
	public final static String LATITUDE = "latitude"; //纬度
	public final static String LOCATION_NAME = "location_name"; //位置名称
	public final static String TARGETUSERID = "targetUserid";//针对谁的id
	public final static String TARGETTELNUMBER = "targetTelnumber";//针对谁的号码
	/**
	 * Paired with CommonManager.OPTYPE_PULL_DOWN (1) and OPTYPE_PULL_UP (0).
	 */
	public final static String OPTYPE = "optype";//操作类型：1：向下获取，0：向上获取
	public final static String REQUESTID = "requestid";//请求ID
	/**
	 * Same string as ResponsePublicColumnItems.MSGID, so the id read from a publish reply is sent
	 * back under an identical key.
	 */
	public final static String MSGID = "msgid";//消息ID
	public final static String MSGTS = "msgts";//消息的时间戳
	public final static String COUNT = "count";//获取条数
	public final static String TEXT = "text";//各种文本消息内容
	public final static String TITLE = "title";//标题
	public final static String LAUDID = "laudid";//点赞id
	public final static String COMMENTID = "commentid";//评论id
	public final static String REPLYCOMMENTID = "replycommentid";//被回复的评论id
	public final static String REPLYUSERID = "replyuserid";//被回复评论的用户id
	public final static String REPLYNAME = "replyname";//被回复评论的用户名字
	public final static String MEDIA_IDS = "media_ids";//多媒体ID集合
	public final static String MEDIA_ID = "media_id";//多媒体id
	
	/**
	 * The value is "index", the same string as ResponsePublicColumnItems.INDEX, even though the
	 * constant names differ.
	 */
	public final static String MEDIC_INDEX = "index";//图片在列表中的编号
}
