/*
 * Column-name constants for a stored comment row: the message it belongs to, the comment and its
 * author, the reply target, the author's small icon and a status flag. Each constant's value
 * equals its name.
 */
package com.velroro.circle.beans.dbmodle.ColumnItems;

public class CommentDetailColumnItems {

	public static final String MSGID="MSGID";  
	public static final String COMMENTID="COMMENTID";
	public static final String COMMENTUSERID="COMMENTUSERID";
	public static final String COMMENTTEXT="COMMENTTEXT";
	public static final String COMMENTNAME="COMMENTNAME";
	public static final String COMMENTCMTTS="COMMENTCMTTS";
	
	public static final String REPLYCOMMENTID="REPLYCOMMENTID";
	public static final String REPLYUSERID="REPLYUSERID";
	public static final String REPLYNAME="REPLYNAME";
	
	public static final String COMMENTSMALLICONURL="COMMENTSMALLICONURL";
	
	public static final String STATUS="STATUS";//如果为0xFFFF则删除 ，否则为正常显示
}
