/*
 * Asks the server for a target user's cover image on behalf of the logged-in user and caches the
 * returned URL in the local media table. On success a MediaInfo row for the target user id is
 * saved or updated with index 0, buzType 0 and status 0. On failure nothing is stored, and the
 * listener gets the result either way.
 */
package com.velroro.circle.managers.http.task;

import com.velroro.circle.beans.dbmodle.MediaInfo;
import com.velroro.circle.beans.httpentity.GetCoverReqe;
import com.velroro.circle.beans.httpentity.GetCoverResp;
import com.velroro.circle.managers.db.MediaInfoDBManager;
import com.velroro.circle.managers.http.CCCircleConnector;
import com.velroro.circle.managers.http.callback.GetCoverCompletedListener;

public class GetCoverTask extends BaseAsyncTask<Void, Void, GetCoverResp> {

    private GetCoverCompletedListener listener;
    /**
     * The user whose cover is wanted; the inherited credential fields still identify the
     * requester.
     */
    private String targetUserid, targetTelnumber;

    public GetCoverTask(GetCoverCompletedListener listener, String targetUserID,
            String targetTelnumber) {
        this.listener = listener;
        this.targetUserid = targetUserID;
        this.targetTelnumber = targetTelnumber;
    }

    @Override
    protected GetCoverResp doInBackground(Void... params) {
        GetCoverResp getCoverResp = null;
        try {

            GetCoverReqe getCoverReqe = new GetCoverReqe(userid, telnumber, pwd, timeStamp, signature,
                    targetUserid, targetTelnumber);

            // An exception leaves getCoverResp null, which skips the save below.
            getCoverResp = CCCircleConnector.getCover(getCoverReqe);
        } catch (Exception e) {

        }
        return getCoverResp;
    }

    @Override
    protected void onPostExecute(GetCoverResp result) {
        super.onPostExecute(result);
        if (result != null && result.getResult()) {

            MediaInfo mediaInfo = new MediaInfo();
            mediaInfo.setMediaURL(result.getImgurl());
            // The single returned URL fills both the full and the small image fields.
            mediaInfo.setMediaSmallURL(result.getImgurl());
            mediaInfo.setUserID(targetUserid);
            mediaInfo.setMediaIndex(0);
            mediaInfo.setBuzType(0);
            mediaInfo.setStatus(0);
            // The row is keyed to targetUserid, not the logged-in userid.
            MediaInfoDBManager.saveOrUpdate(context, mediaInfo);

        }
        listener.completedTask(result);
    }
}
