/*
 * Deletes one of the user's messages. With no msgid, doInBackground deletes through
 * MsgDetailDBManager and builds a successful response itself; otherwise it sends a signed request
 * to the server. onPostExecute then updates the two tables that hold the message, the message list
 * and the individual album. Success deletes rows by MSGID from both, and failure sets status 2 on
 * each row that exists.
 */
package com.velroro.circle.managers.http.task;

import android.text.TextUtils;

import com.velroro.circle.beans.dbmodle.MsgDetailInfo;
import com.velroro.circle.beans.httpentity.DeleteMsgReqe;
import com.velroro.circle.beans.httpentity.DeleteMsgResp;
import com.velroro.circle.managers.db.IndividualAlbumDBManager;
import com.velroro.circle.managers.db.MsgDetailDBManager;
import com.velroro.circle.managers.http.CCCircleConnector;
import com.velroro.circle.managers.http.callback.DeleteMsgCompletedListener;

public class DeleteMsgTask extends BaseAsyncTask<Void, Void, DeleteMsgResp> {

    private DeleteMsgCompletedListener listener;
    private String msgid;

    public DeleteMsgTask(DeleteMsgCompletedListener listener, String msgID) {
        this.listener = listener;
        this.msgid = msgID;
    }

    @Override
    protected DeleteMsgResp doInBackground(Void... params) {
        DeleteMsgResp deleteMsgResp = null;
        try {

            // The object given to the local delete carries only the user id and the task's
            // timestamp, because no msgid is available on that path.
            MsgDetailInfo msgDetailInfo = new MsgDetailInfo();
            msgDetailInfo.setUserID(userid);
            msgDetailInfo.setMsgTs(Long.valueOf(timeStamp));

            // msgid为空,则只操作DB
            if (TextUtils.isEmpty(msgid)) {

                MsgDetailDBManager.delete(context, msgDetailInfo);

                deleteMsgResp = new DeleteMsgResp();
                deleteMsgResp.setResult(true);

            } else {
                // This path is used only for a non-empty msgid, which is also the key used for
                // both tables in onPostExecute.
                DeleteMsgReqe deleteMsgReqe = new DeleteMsgReqe(userid, msgid,
                        telnumber, pwd, timeStamp, signature);

                deleteMsgResp = CCCircleConnector.deleteMsg(deleteMsgReqe);
            }
        } catch (Exception e) {
            // Exceptions from either path give null, which is handled as failure below.
            deleteMsgResp = null;
        }
        return deleteMsgResp;
    }

    @Override
    protected void onPostExecute(DeleteMsgResp result) {
        super.onPostExecute(result);

        super.onPostExecute(result);
        // A null or false result goes to the status-2 branch.
        if (result != null && result.getResult()) {
            // 删除指定列表数据
            MsgDetailDBManager.delete(context, "MSGID = ?", new String[]{msgid});
            // 删除关联个人相册
            IndividualAlbumDBManager.delete(context, "MSGID = ?", new String[]{msgid});

        } else {
            // 删除失败：将状态更新为2，交互界面进行响应处理

            MsgDetailInfo msgDetailInfo = MsgDetailDBManager.find(context,
                    "MSGID = ?", new String[]{msgid});
            if (msgDetailInfo != null) {
                msgDetailInfo.setStatus(2);
                MsgDetailDBManager.update(context, msgDetailInfo);
            }

            // The album table is searched and updated on its own, so a missing row in one table
            // does not stop the update of the other.
            MsgDetailInfo individualilInfo = IndividualAlbumDBManager.find(
                    context, "MSGID = ?", new String[]{msgid});
            if (individualilInfo != null) {
                individualilInfo.setStatus(2);
                IndividualAlbumDBManager
                        .update(context, individualilInfo);

            }

        }

        // Called after both tables are updated, with the raw result, which may be null.
        listener.completedTask(result);
    }
}
