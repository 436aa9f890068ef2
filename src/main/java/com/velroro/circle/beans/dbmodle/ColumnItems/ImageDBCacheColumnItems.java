/*
 * Adds URL and BASE64 column-name constants to the base database model.
 */
package com.velroro.circle.beans.dbmodle.ColumnItems;

import com.velroro.core.db.modle.BaseDBModle;

public class ImageDBCacheColumnItems extends BaseDBModle {
	public static final String URL = "URL";
	public static final String BASE64 = "BASE64";
}
