/*
 * Gathers shared integer codes and string keys for the circle feature. The OPTYPE and VISIBLE_TYPE
 * numbers are the values sent under the optype and visible_type request keys, and the HTTPSTATUS
 * numbers tell a success apart from two kinds of failure. The KEY_ strings are plain names whose
 * value mostly equals the constant's own name.
 */
package com.velroro.circle.managers;

public class CommonManager {
	/**
	 * Value 1 pulls down and 0 pulls up, matching the comment on RequestPublicColumnItems.OPTYPE.
	 */
	public static final int OPTYPE_PULL_DOWN = 1;//　向下获取/下拉刷新
	public static final int OPTYPE_PULL_UP = 0;//向上获取
	
	public static final int BUZTYPE_COVER = 0;//仅封面推送
	public static final int BUZTYPE_MSG = 1;//仅封面图片信息推送
	/**
	 * 0, 1 and 2 are the same three visible_type codes listed in both column-item classes.
	 */
	public static final int VISIBLE_TYPE_ALL = 0;//可见圈子: 所有圈子（包括我）
	public static final int VISIBLE_TYPE_OWN = 1;//可见圈子: 仅自己
	public static final int VISIBLE_TYPE_PART = 2;//可见圈子: 部分可见
	
	public static final String ENTRANCE = "entrance";//动态详情 的打开来源类型标示
	public static final String FRAGMENTTYPE = "FragmentType";//个人相册 fragment的类型
	
	/**
	 * Three distinct values: 0 is success, 1 a failed send and 2 a failed delete request.
	 */
	public static final int HTTPSTATUS_SUCCESSED = 0;//网络请求成功
	public static final int HTTPSTATUS_SEND_FAILED = 1;//网络请求失败
	public static final int HTTPSTATUS_DEL_FAILED = 2;//删除网络请求失败
	
	
	/**
	 * Only the supported value 1 has a constant; 0 for unsupported is written as a bare number
	 * wherever it is needed.
	 */
	public static final int ISSUPPORTMULTIMEDIA = 1;// 可以支持多媒体发送 1， 不可以支持多媒体发送 0；
	public static final String KEY_PUBLISH_VISIBLERANGE = "KEY_PUBLISH_VISIBLERANGE";//可见范围
	public static final String KEY_PUBLISH_LOCATION = "KEY_PUBLISH_LOCATION";//位置
	public static final String KEY_PUBLISH_SELECTEDPICTURE = "KEY_PUBLISH_SELECTEDPICTURE";//已经选泽的图片
	/**
	 * Unlike the other KEY_ constants, the value starts with MAX_ rather than KEY_, so lookups
	 * must use the constant and not a name retyped from it.
	 */
	public static final String KEY_PUBLISH_MAX_CANSELECTED_PIC = "MAX_PUBLISH_CANSELECTED_PIC";//最多可选定的图片数量
	public static final String KEY_INDIVIDUALALBUM_TARGETUSERID = "KEY_INDIVIDUALALBUM_TARGETUSERID";
	public static final String KEY_INDIVIDUALALBUM_TARGETUSERNUMBER = "KEY_INDIVIDUALALBUM_TARGETUSERNUMBER";
	public static final String KEY_INDIVIDUALALBUM_TARGETUSERURL = "KEY_INDIVIDUALALBUM_TARGETUSERURL";
	public static final String KEY_INDIVIDUALALBUM_TARGETUSERNAME = "KEY_INDIVIDUALALBUM_TARGETUSERNAME";
	public static final String KEY_MSGID = "KEY_MSGID";
	public static final String KEY_MSGDETAILINFO = "KEY_MSGDETAILINFO";
}
