/*
 * Deletes a comment. When no comment id is given, doInBackground deletes locally through
 * CommentDetailDBManager and returns a successful response without any network call. Otherwise it
 * sends a signed delete request to the server. Afterwards success removes the row by COMMENTID,
 * and failure marks that row with status 2.
 */
package com.velroro.circle.managers.http.task;

import android.annotation.SuppressLint;

import com.velroro.circle.beans.dbmodle.CommentDetailInfo;
import com.velroro.circle.beans.httpentity.DelCommentReqe;
import com.velroro.circle.beans.httpentity.DelCommentResp;
import com.velroro.circle.managers.db.CommentDetailDBManager;
import com.velroro.circle.managers.http.CCCircleConnector;
import com.velroro.circle.managers.http.callback.DelCommentCompletedListener;

public class DelCommentTask extends BaseAsyncTask<Void, Void, DelCommentResp> {

    private DelCommentCompletedListener listener;
    private String msgid,commentid;

    public DelCommentTask(DelCommentCompletedListener listener, String msgID,
            String commentID) {
        this.listener = listener;
        this.msgid = msgID;
        this.commentid = commentID;
    }

    @SuppressLint("NewApi")
    @Override
    protected DelCommentResp doInBackground(Void... params) {
        DelCommentResp delCommentResp = null;
        try {
            
            // The object given to the local delete carries only the message id, the user id and
            // the task's timestamp.
            CommentDetailInfo commentDetailInfo = new CommentDetailInfo();
            commentDetailInfo.setMsgID(msgid);
            commentDetailInfo.setCommentUserID(userid);
            commentDetailInfo.setCommentCmtts(Long.valueOf(timeStamp));

            // A null or empty id takes the local-only path.
            if (commentid == null || commentid.isEmpty()) {
                
                CommentDetailDBManager.delete(context, commentDetailInfo);
                
                delCommentResp = new DelCommentResp();
                delCommentResp.setResult(true);
                
            }else{
                
                DelCommentReqe delCommentReqe = new DelCommentReqe(userid, msgid, telnumber, pwd, timeStamp,
                        signature, name, commentid);

                delCommentResp = CCCircleConnector.delComment(delCommentReqe);
                
            }

           
        } catch (Exception e) {
            // Any exception, from the local delete or the network, gives null, which onPostExecute
            // treats as failure.
            delCommentResp = null;
        }
        return delCommentResp;
    }

    @Override
    protected void onPostExecute(DelCommentResp result) {
        super.onPostExecute(result);
        // A null or false result goes to the status-2 branch.
        if (result != null && result.getResult()) {
            CommentDetailDBManager.delete(context, "COMMENTID = ?", new String[]{commentid});
        }else{
            // 删除失败：将状态更新为2，交互界面进行响应处理
            CommentDetailInfo mData = CommentDetailDBManager.find(
                    context, "COMMENTID = ?", new String[]{commentid});
            // Only an existing row is updated; if no row has this comment id, nothing changes.
            if (mData != null) {
                mData.setStatus(2);
                CommentDetailDBManager.update(context, mData);
            }
        }
        // Called on both branches with the raw result, which may be null.
        listener.completedTask(result);
    }
}
