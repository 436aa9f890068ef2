/*
 * Holds the JSON key names read out of response objects. PublicColumnRespBase.parse and
 * PublishResp.parse look up result, text, errno, msgid and msgts through these. Many values repeat
 * RequestPublicColumnItems, such as msgid, msgts, text and the reply keys. A key renamed here
 * should therefore be checked against the request side wherever both carry the same field.
 */
package com.velroro.circle.beans.httpentity.base;

/**
 *响应消息体中的所有公用字段
 */
public class ResponsePublicColumnItems {
	
	public static final String USERID = "userid";//用户标识
	public static final String NAME = "name";//用户名字
	public static final String SMALLICONURL = "smalliconurl";//用户头像地址
	public static final String ICONURL = "iconurl";//用户原始头像地址
	
	public static final String SHAREURL = "shareurl";//分享URL链接
	public static final String MSGTYPE = "msgtype";//消息类型
	public static final String TYPE = "type";//（点赞、评论、评论列表）消息类型
	/**
	 * Carries the same 0, 1 and 2 codes as CommonManager's VISIBLE_TYPE constants.
	 */
	public static final String VISIBLE_TYPE = "visible_type";//圈子可见类型：0、所有圈子，1、仅自己，2、部分可见
	/**
	 * PublishResp reads this key with getLong, so the value must be numeric or convertible to a
	 * number.
	 */
	public static final String MSGTS = "msgts";//消息的时间戳
	public static final String LONGITUDE = "longitude"; //经度
	public static final String LATITUDE = "latitude"; //纬度
	public static final String LOCATION_NAME = "location_name"; //位置名称
	public static final String MSGID = "msgid";//消息ID
	public static final String LAUDID = "laudid";//点赞ID
	public static final String COMMENTID = "commentid";//评论ID
	public static final String REPLYID = "replyid";//回复ID
	public static final String TEXT = "text";//各种文本消息内容
	/**
	 * Read as a string by PublicColumnRespBase.parse, even if the server sends a number.
	 */
	public static final String ERRNO = "errno";//错误码
	public static final String MSGTEXT = "msgtext";//消息文本
	public static final String COUNT = "count";//获取条数
	/**
	 * Read as a string; only the exact value "success" makes PublicColumnRespBase.getResult return
	 * true.
	 */
	public static final String RESULT = "result";//操作是否成功
	public static final String CMTTS = "cmtts";//评论时间戳
	
	public static final String INFO_LIST = "info_list";//通知列表
	public static final String FOOTNOTE = "footnote";//页脚提示
	public static final String ISINTRUP = "isintrup";//是否被打断
	/**
	 * These list keys are camel case, for example msgList and commentList, while communicationlist
	 * is all lower case.
	 */
	public static final String MSGLIST  = "msgList";//动态列表
	public static final String COMMENTLIST = "commentList";//评论列表
	public static final String LAUDLIST = "laudList";//点赞列表
	public static final String COMMUNICATIONLIST = "communicationlist";//点赞和评论列表
	public static final String HASNEWMSG = "hasNewMsg";
	public static final String MSGDETAIL = "msgDetail";//动态详情
	public static final String PAGEVIEW = "pageview";//页面浏览量
	
	public static final String PICLIST = "picList";//图片列表
	public static final String PICURL = "picurl";//图片地址（原始）
	public static final String PICSMALLURL = "picsmallurl";//图片地址（小图）
	
	/**
	 * The value is "msgmedia", not a spelling derived from the constant name.
	 */
	public static final String MSGMEDIAURL = "msgmedia";//动态多媒体地址
	public static final String MEDIALIST = "mediaList";//多媒体列表
	public static final String MEDIAURL ="mediaUrl";//多媒体地址（原始图片/视频地址）
	public static final String MEDIASMALLURL = "mediaSmallUrl";//多媒体地址（小图）
	public static final String ISSUPPORT = "isSupport";//是否支持多媒体列表
	public static final String VISIBLE_CIRCLEIDLIST = "visible_circleidlist";//圈子可见者圈子ID集合
	/**
	 * The value is "index", the same string as RequestPublicColumnItems.MEDIC_INDEX.
	 */
	public static final String INDEX = "index";//多媒体索引
	
	public static final String REPLYCOMMENTID = "replycommentid";//被回复的评论id
	public static final String REPLYUSERID = "replyuserid";//被回复评论的用户id
	public static final String REPLYNAME = "replyname";//被回复评论的用户名字
	public static final String COMMENTARY = "commentary";
}
