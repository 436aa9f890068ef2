/*
 * Column-name constants for the cached user table: id, nickname, small and large icon addresses
 * and a last-update time.
 */
package com.velroro.circle.beans.dbmodle.ColumnItems;

/**
 * 用户信息表
 *
 */
public class UserInfoColumnItems {
	public static final String USERID = "USERID";// 用户ID
	public static final String NAME="NAME";//用户昵称
	public static final String SMALLICONURL="SMALLICONURL";//用户头像小地址
	public static final String ICONURL="ICONURL";//用户头像大地址
	public static final String LASTUPDATETIME="LASTUPDATETIME";//页面最大查询时间
}
