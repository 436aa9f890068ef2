/*
 * Sends a reply to a comment on a message in the background and then saves the reply to the local
 * comment table, marked as sending unless the server accepted it. The sender's name, avatar, phone
 * number and credentials come from BaseAsyncTask fields. The listener always gets the response, or
 * null on failure.
 */
package com.velroro.circle.managers.http.task;

import com.velroro.circle.beans.dbmodle.CommentDetailInfo;
import com.velroro.circle.beans.httpentity.ReplyCommentReqe;
import com.velroro.circle.beans.httpentity.ReplyCommentResp;
import com.velroro.circle.managers.db.CommentDetailDBManager;
import com.velroro.circle.managers.http.CCCircleConnector;
import com.velroro.circle.managers.http.callback.ReplyCommentCompletedListener;

/**
 * 回复评论
 */
public class ReplyCommentTask extends BaseAsyncTask<Void, Void, ReplyCommentResp> {
	private ReplyCommentCompletedListener listener;
	
	private String msgid;
	private String replycommentid;
	private String replyuserid;
	private String replyname;
	private String text;
	
	public ReplyCommentTask(ReplyCommentCompletedListener listener, String msgID, String replyCommentID, String replyUserID, String replyName, String text) {
		this.listener = listener;
		
		this.msgid = msgID;
		this.replycommentid = replyCommentID;
		this.replyuserid = replyUserID;
		this.text = text;
		this.replyname =replyName;
	}

	@Override
	protected ReplyCommentResp doInBackground(Void... voids) {
		ReplyCommentResp resp = null;

		try {

        	// Any exception leaves resp null, which onPostExecute treats the same as a rejected
        	// reply.
        	ReplyCommentReqe request = new ReplyCommentReqe(userid, msgid, replycommentid, replyuserid, telnumber, pwd, timeStamp, signature, text ,name ,replyname,smalliconurl);
        	resp = CCCircleConnector.replyComment(request);

		} catch (Exception e) {
		}

		return resp;
	}
	
	@Override
	protected void onPostExecute(ReplyCommentResp result) {
		super.onPostExecute(result);

		CommentDetailInfo commentInfo = new CommentDetailInfo();
		commentInfo.setMsgID(msgid);
		commentInfo.setCommentUserID(userid);
		commentInfo.setCommentName(name);
		commentInfo.setReplyCommentID(replycommentid);
		commentInfo.setReplyUserID(replyuserid);
		commentInfo.setReplyName(replyname);
		commentInfo.setCommentSmallIconURL(smalliconurl);
		commentInfo.setCommentText(text);
		// The local timestamp is the fallback comment time; a successful response replaces it with
		// the server's cmtts and supplies the comment ID.
		commentInfo.setCommentCmtts(Long.valueOf(timeStamp));
		//先默认为正在发送状态
		commentInfo.setStatus(1);
		if(null != result && result.getResult()){
			commentInfo.setCommentID(result.getCommentid());
			commentInfo.setCommentCmtts(result.getCmtts());
			commentInfo.setStatus(0);
		}
		// The row is written with save whether or not the send succeeded, so a failed reply is
		// kept locally with status 1 and no server comment ID.
		CommentDetailDBManager.save(context, commentInfo);

		listener.completedTask(result);
	}

}
