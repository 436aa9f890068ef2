/*
 * String constants that name the table's columns, one for each field of NearByPositionInfo, each
 * equal to its own name.
 */
package com.velroro.circle.beans.dbmodle.ColumnItems;

/**
 * 附近位置表
 */
public class NearByPositionColumnItems {
	public static final String ADDRESS = "ADDRESS";
	public static final String CITY = "CITY";
	public static final String LATITUDE = "LATITUDE";
	public static final String LONGITUDE = "LONGITUDE";
	public static final String DISTANCE = "DISTANCE";
	public static final String NAME = "NAME";
}
