/*
 * Sends a signed request to remove a laud from a message. Only when the server confirms does it
 * delete the matching LAUDID row from the local laud table. A failed or thrown request leaves
 * local data untouched and passes the result, null if it threw, to the listener.
 */
package com.velroro.circle.managers.http.task;

import com.velroro.circle.beans.httpentity.DelLaudReqe;
import com.velroro.circle.beans.httpentity.DelLaudResp;
import com.velroro.circle.managers.db.LaudDetailDBManager;
import com.velroro.circle.managers.http.CCCircleConnector;
import com.velroro.circle.managers.http.callback.DelLaudCompletedListener;

public class DelLaudTask extends BaseAsyncTask<Void, Void, DelLaudResp> {

    private DelLaudCompletedListener listener;
    private String msgid,laudid;

    public DelLaudTask(DelLaudCompletedListener listener, String msgID,
            String laudID) {
        this.listener = listener;
        this.msgid = msgID;
        this.laudid = laudID;
    }

    @Override
    protected DelLaudResp doInBackground(Void... params) {
        DelLaudResp delLaudResp = null;
        try {

            DelLaudReqe delLaudReqe = new DelLaudReqe(userid, msgid, telnumber, pwd, timeStamp,
                    signature, name, laudid);

            // An exception here leaves delLaudResp null.
            delLaudResp = CCCircleConnector.delLaud(delLaudReqe);
        } catch (Exception e) {

        }
        return delLaudResp;
    }

    @Override
    protected void onPostExecute(DelLaudResp result) {
        super.onPostExecute(result);
        // Unlike comment deletion, a failure sets no status on the local row.
        if (result != null && result.getResult()) {
            LaudDetailDBManager.delete(context, "LAUDID = ?", new String[]{laudid});
        }
        listener.completedTask(result);
    }
}
