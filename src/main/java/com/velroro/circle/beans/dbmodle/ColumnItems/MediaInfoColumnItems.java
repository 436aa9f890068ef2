/*
 * Column-name constants for the media table, extending the base database model. One table serves
 * several uses, told apart by BUZTYPE, and each row ties a file's upload index, server URL and
 * small-image URL to its message.
 */
package com.velroro.circle.beans.dbmodle.ColumnItems;

import com.velroro.core.db.modle.BaseDBModle;

/**
 * 图片表
 *
 */
public class MediaInfoColumnItems extends BaseDBModle {
	public static final String MSGID="MSGID";
	public static final String USERID="USERID";
	public static final String MEDIAINDEX="MEDIAINDEX";//发布时候文件上传的编号(从1~3)
	public static final String MEDIAURL="MEDIAURL";//发布时候文件上传后的服务器返回URL
	public static final String BUZTYPE="BUZTYPE";//目前是0表示发布需要，1表示头像，2表示封面，(便于只使用一个表实现大图保存)
	public static final String STATUS="STATUS";//0表示上传完成，1表示上传中
	public static final String TIMESTAMP="TIMESTAMP";//是该图片对应的消息时间戳(便于只使用一个表实现大图保存)
	public static final String MEDIASMALLURL="MEDIASMALLURL";//是该图片对应的小图地址
}
