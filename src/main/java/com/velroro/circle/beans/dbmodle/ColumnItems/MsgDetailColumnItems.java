/*
 * Column-name constants for a stored message row: author, text, location, visibility lists,
 * timestamps, laud flag, footnote, view count, share URL and title.
 */
package com.velroro.circle.beans.dbmodle.ColumnItems;

/**
 * 说说内容
 * 
 *
 */
public class MsgDetailColumnItems {
	public static final String MSGID="MSGID";  
	public static final String USERID = "USERID";//这条说说发表人的id
	public static final String TEXT="TEXT";//说说内容
	public static final String LATITUDE="LATITUDE";//说说发表地点纬度
	public static final String LONGITUDE="LONGITUDE";//说说发表地点经度
	/**
	 * The value drops the underscore, so the column is LOCATIONNAME, not LOCATION_NAME.
	 */
	public static final String LOCATION_NAME="LOCATIONNAME";//发表地点名称
	public static final String MSGTYPE="MSGTYPE";//public/private
	/**
	 * Each VISIBLE_ and INVISIBLE_ constant below likewise maps to a column name with the
	 * underscore removed.
	 */
	public static final String VISIBLE_TYPE="VISIBLETYPE";//可见群类型
	public static final String VISIBLE_CIRCLEID="VISIBLECIRCLEID";//可见群ID
	public static final String VISIBLE_USERID="VISIBLEUSERID";//可见人列表
	public static final String INVISIBLE_CIRCLEID="INVISIBLECIRCLEID";//不可见群ID
	public static final String INVISIBLE_USERID="INVISIBLEUSERID";//不可见人列表
	public static final String MSGTS="MSGTS";//说说发表时间
	public static final String ISSUPPORT="ISSUPPORT";//该用户是否赞过该说说
	public static final String FOOTNOTE="FOOTNOTE";//下面的提示语例如取自 ，部分可见等
	public static final String NAME="NAME";//这条说说发表人的name
	public static final String SMALLICONURL="SMALLICONURL";//这条说说发表人的头像地址（小）
	public static final String STATUS="STATUS";//删除
	public static final String PAGEVIEW="PAGEVIEW";//浏览量
	public static final String SHAREURL="SHAREURL";//分享的URL
	public static final String TITLE="TITLE";//摘要
}
