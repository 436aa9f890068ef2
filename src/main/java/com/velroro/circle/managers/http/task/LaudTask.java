/*
 * Sends a signed laud for a message, carrying the user's name and icon, and stores it locally only
 * when the server confirms. Unlike CommentTask, a failed laud leaves no pending row behind. The
 * listener receives the result in every case, null if the request threw.
 */
package com.velroro.circle.managers.http.task;

import com.velroro.circle.beans.dbmodle.LaudDetailInfo;
import com.velroro.circle.beans.httpentity.LaudReqe;
import com.velroro.circle.beans.httpentity.LaudResp;
import com.velroro.circle.managers.db.LaudDetailDBManager;
import com.velroro.circle.managers.http.CCCircleConnector;
import com.velroro.circle.managers.http.callback.LaudCompletedListener;

public class LaudTask extends BaseAsyncTask<Void, Void, LaudResp> {

    private LaudCompletedListener listener;
    private String msgid;

    public LaudTask(LaudCompletedListener listener, String msgID) {
        this.listener = listener;
        this.msgid = msgID;
    }

    @Override
    protected LaudResp doInBackground(Void... params) {
        LaudResp laudResp = null;
        try {
            
            LaudReqe laudReqe = new LaudReqe(userid, msgid, telnumber, pwd, timeStamp,
                    signature, name, smalliconurl);

            laudResp = CCCircleConnector.laud(laudReqe);

        } catch (Exception e) {

        }
        return laudResp;
    }

    @Override
    protected void onPostExecute(LaudResp result) {
        super.onPostExecute(result);

        LaudDetailInfo laudDetailInfo = new LaudDetailInfo();
        laudDetailInfo.setMsgID(msgid);
        laudDetailInfo.setLaudUserID(userid);
        laudDetailInfo.setLaudName(name);
        laudDetailInfo.setLaudSmallIconURL(smalliconurl);
        // On success this is overwritten by the server's cmtts; on failure the object is
        // discarded, so this value is never saved.
        laudDetailInfo.setLaudCmtts(Long.valueOf(timeStamp));

        if (result != null && result.getResult()) {
            laudDetailInfo.setLaudID(result.getLaudid());
            laudDetailInfo.setLaudCmtts(result.getCmtts());
            // Saved with the server's laud id, which DelLaudTask later uses to delete the row by
            // LAUDID.
            LaudDetailDBManager.save(context, laudDetailInfo);

        }

        // Called after any save, whether or not the laud succeeded.
        listener.completedTask(result);
    }
}
