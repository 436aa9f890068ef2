/*
 * Fetches the user's interaction history from the server, starting at msgts with mode opType, and
 * mirrors the page into the local HistoryMsg table. The locally stored rows for this user whose
 * CMTTS lies between a start bound and the page's oldest item are deleted, and then the page is
 * saved with the current user id stamped on each entry. The listener is always called, even when
 * nothing was stored.
 */
package com.velroro.circle.managers.http.task;

import com.velroro.circle.beans.dbmodle.HistoryMsg;
import com.velroro.circle.beans.httpentity.CommunicationListReqe;
import com.velroro.circle.beans.httpentity.CommunicationListResp;
import com.velroro.circle.managers.db.HistoryMsgDBManager;
import com.velroro.circle.managers.http.CCCircleConnector;
import com.velroro.circle.managers.http.callback.CommunicationListCompletedListener;

import java.util.ArrayList;
import java.util.List;

public class CommunicationListTask extends
        BaseAsyncTask<Void, Void, CommunicationListResp> {

    private CommunicationListCompletedListener listener;
    private String msgts;
    /**
     * Sent to the server as a string; the value 1 also changes the local range and empty-page
     * handling below.
     */
    private int opType;

    public CommunicationListTask(CommunicationListCompletedListener listener,
            String msgTs, int opType) {
        this.listener = listener;
        this.msgts = msgTs;
        this.opType = opType;
    }

    @Override
    protected CommunicationListResp doInBackground(Void... params) {
        CommunicationListResp communicationListResp = null;
        try {

            CommunicationListReqe communicationListReqe = new CommunicationListReqe(
                    userid, pwd, timeStamp, signature, msgts, opType + "");

            communicationListResp = CCCircleConnector
                    .communicationList(communicationListReqe);

        } catch (Exception e) {

        }
        return communicationListResp;
    }

    @Override
    protected void onPostExecute(CommunicationListResp result) {
        super.onPostExecute(result);
        if (result != null && result.getCommunicationlist() != null) {
            // With opType 1 the range is anchored at this request's own timestamp; with any other
            // opType it starts at the msgts the caller passed.
            long startTimestamp = opType == 1 ? Long.valueOf(timeStamp)
                    : Long.valueOf(msgts);
            List<HistoryMsg> communicationlist = result.getCommunicationlist();
            // 当前互动信息为空直接删除该用户的所有Msg
            if (communicationlist.isEmpty() && opType == 1) {
                HistoryMsgDBManager.delete(context, "USERID = ? ",
                        new String[] { userid });
            } else if (!communicationlist.isEmpty()) {
                // With any other opType an empty page deletes nothing. endTimestamp is the smaller
                // cmtts of the first and last items, so the list order does not matter; for
                // example, items at 900 and 500 give 500.
                long endTimestamp = Math.min(communicationlist.get(
                        communicationlist.size() - 1).getCmtts(),
                        communicationlist.get(0).getCmtts());
                // Deletes rows with start >= CMTTS >= end. With start 1000 and end 500, a stored
                // row at 700 is removed (and comes back if it is still in the page), while a row
                // at 400 is kept. If start is below end, nothing matches.
                HistoryMsgDBManager.delete(context,
                        "CMTTS <= ? and CMTTS >= ? and USERID = ? ",
                        new String[] { startTimestamp + "",
                                endTimestamp + "", userid });
            }
            List<HistoryMsg> historyMsgs = new ArrayList<HistoryMsg>();
            for (HistoryMsg commentOrLaud : communicationlist) {
                // Each entry is stamped with the current userid so that later deletes filtered by
                // USERID find it.
                commentOrLaud.setUserID(userid);
                historyMsgs.add(commentOrLaud);
            }
            HistoryMsgDBManager.saveOrUpdateAll(context, historyMsgs);
        }
        // Also reached when the result or its list is null, so the listener must handle null.
        listener.completedTask(result);
    }
}
