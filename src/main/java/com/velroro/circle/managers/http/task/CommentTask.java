/*
 * Posts a comment on a message in the background, then always records it in the local comment
 * table, whatever the outcome. On success the stored row takes the server's comment id and
 * timestamp and status 0. Otherwise it keeps the local timestamp, has no comment id and gets
 * status 1, so the row stays visible as unsent. The listener is told after the row is saved and
 * receives null if the request threw.
 */
package com.velroro.circle.managers.http.task;

import com.velroro.circle.beans.dbmodle.CommentDetailInfo;
import com.velroro.circle.beans.httpentity.CommentReqe;
import com.velroro.circle.beans.httpentity.CommentResp;
import com.velroro.circle.managers.db.CommentDetailDBManager;
import com.velroro.circle.managers.http.CCCircleConnector;
import com.velroro.circle.managers.http.callback.CommentCompletedListener;

public class CommentTask extends BaseAsyncTask<Void, Void, CommentResp> {

    private CommentCompletedListener listener;
    private String msgid, text;

    public CommentTask(CommentCompletedListener listener, String msgID, String text) {
        this.listener = listener;
        this.msgid = msgID;
        this.text = text;
    }

    @Override
    protected CommentResp doInBackground(Void... params) {
        CommentResp commentResp = null;
        try {

            CommentReqe commentReqe = new CommentReqe(userid, msgid, telnumber, pwd, timeStamp,
                    signature, text, name, smalliconurl);

            // Any exception from building or sending the request leaves commentResp null.
            commentResp = CCCircleConnector.comment(commentReqe);

        } catch (Exception e) {

        }
        return commentResp;
    }

    @Override
    protected void onPostExecute(CommentResp result) {
        super.onPostExecute(result);

        CommentDetailInfo commentDetailInfo = new CommentDetailInfo();
        commentDetailInfo.setMsgID(msgid);
        commentDetailInfo.setCommentUserID(userid);
        commentDetailInfo.setCommentName(name);
        commentDetailInfo.setCommentSmallIconURL(smalliconurl);
        commentDetailInfo.setCommentText(text);
        // This is the fallback time, parsed from the millisecond string set in the base
        // constructor; it is replaced below only on success.
        commentDetailInfo.setCommentCmtts(Long.valueOf(timeStamp));

        int status = 1;
        // A null result (the request threw) and a false result both fall through to status 1.
        if (result != null && result.getResult()) {
            commentDetailInfo.setCommentID(result.getCommentid());
            commentDetailInfo.setCommentCmtts(result.getCmtts());
            status = 0;
        }

        commentDetailInfo.setStatus(status);
        CommentDetailDBManager.save(context, commentDetailInfo);

        // Runs after the save, so the listener can read the new row from the table.
        listener.completedTask(result);
    }
}
