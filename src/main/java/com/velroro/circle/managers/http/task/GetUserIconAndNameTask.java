/*
 * Looks up names and icons for the ids in requestID and writes them to the local user table. A
 * successful, non-empty reply is saved with a fresh last-update time. Otherwise, every requested
 * id not yet in the table gets a placeholder row built from the id alone, so later lookups find a
 * row. The listener is called after the save.
 */
package com.velroro.circle.managers.http.task;

import com.velroro.circle.beans.dbmodle.UserInfo;
import com.velroro.circle.beans.httpentity.GetUserIconAndNameReqe;
import com.velroro.circle.beans.httpentity.GetUserIconAndNameResp;
import com.velroro.circle.managers.db.UserInfoDBManager;
import com.velroro.circle.managers.http.CCCircleConnector;
import com.velroro.circle.managers.http.callback.GetUserCompletedListener;

import java.util.ArrayList;
import java.util.List;

public class GetUserIconAndNameTask extends
        BaseAsyncTask<Void, Void, GetUserIconAndNameResp> {

    private GetUserCompletedListener listener;
    private String requestID;

    public GetUserIconAndNameTask(GetUserCompletedListener listener,
            String requestID) {
        this.listener = listener;
        this.requestID = requestID;
    }

    @Override
    protected GetUserIconAndNameResp doInBackground(Void... params) {
        GetUserIconAndNameResp getUserIconAndNameResp = null;
        try {
            // Only the id list and the caller's userid are sent, with no password, timestamp or
            // signature.
            GetUserIconAndNameReqe getUserIconAndNameReqe = new GetUserIconAndNameReqe(requestID, userid);

            getUserIconAndNameResp = CCCircleConnector
                    .getUserIconAndName(getUserIconAndNameReqe);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getUserIconAndNameResp;
    }

    @Override
    protected void onPostExecute(GetUserIconAndNameResp result) {
        super.onPostExecute(result);

        List<UserInfo> users = new ArrayList<UserInfo>();

        if (result != null && result.getResult()
                && result.getInfo_list() != null
                && !result.getInfo_list().isEmpty()) {
            users = result.getInfo_list();
            for (UserInfo userinfo : users) {
                // Each returned entry gets the same current time as its last-update time.
                userinfo.setLastUpdateTime(System.currentTimeMillis());
            }
        }else{
            // On the failure path requestID is read as comma-separated; for example, "a,b" gives a
            // and b.
            String[] requestIDs = requestID.split(",");
            if (requestIDs != null && requestIDs.length>0) {
                for (String targetID : requestIDs) {
                    UserInfo userInfo = UserInfoDBManager.find(context,
                            "USERID = ?", new String[]{targetID});
                    // Ids already stored are left untouched, so a failed lookup never overwrites
                    // known data.
                    if (userInfo == null) {
                        users.add(new UserInfo(targetID, targetID, null,
                                null));
                    }
                }
                
            }
        }
        // Runs on both paths; on failure the list holds only placeholders.
        UserInfoDBManager.saveOrUpdateAll(context, users);
        listener.completedTask(result);
    }
}
