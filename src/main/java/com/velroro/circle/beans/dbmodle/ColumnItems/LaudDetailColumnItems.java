/*
 * Column-name constants for a stored laud row: the message, the laud's own id, its user, name,
 * small icon and time.
 */
package com.velroro.circle.beans.dbmodle.ColumnItems;

public class LaudDetailColumnItems {

	public static final String MSGID="MSGID";  
	public static final String LAUDID="LAUDID";
	public static final String LAUDUSERID="LAUDUSERID";
	public static final String LAUDNAME="LAUDNAME";
	public static final String LAUDSMALLICONURL="LAUDSMALLICONURL";
	public static final String LAUDCMTTS="LAUDCMTTS";
}
