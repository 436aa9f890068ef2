/*
 * Sends a signed query to the server about new published messages, relative to msgts and a message
 * id, and passes the response directly to the listener. Nothing is written locally. An exception
 * during the request is caught, and the listener then receives null.
 */
package com.velroro.circle.managers.http.task;

import com.velroro.circle.beans.httpentity.InquiryNewPublishReqe;
import com.velroro.circle.beans.httpentity.InquiryNewPublishResp;
import com.velroro.circle.managers.http.CCCircleConnector;
import com.velroro.circle.managers.http.callback.InquiryNewPublishCompletedListener;

public class InquiryNewPublishTask extends
        BaseAsyncTask<Void, Void, InquiryNewPublishResp> {

    private InquiryNewPublishCompletedListener listener;
    private String msgts;
    private String msgID;

    public InquiryNewPublishTask(InquiryNewPublishCompletedListener listener,
            String msgTs, String msgID) {
        this.listener = listener;
        this.msgts = msgTs;
        this.msgID = msgID;
    }

    @Override
    protected InquiryNewPublishResp doInBackground(Void... params) {
        InquiryNewPublishResp inquiryNewPublishResp = null;
        try {

            // msgts and msgID are forwarded unchanged; any validation is left to the server.
            InquiryNewPublishReqe inquiryNewPublishReqe = new InquiryNewPublishReqe(
                    userid, telnumber, pwd, timeStamp, signature, msgts, msgID);

            inquiryNewPublishResp = CCCircleConnector
                    .inquiryNewPublish(inquiryNewPublishReqe);
        } catch (Exception e) {

        }
        return inquiryNewPublishResp;
    }

    @Override
    protected void onPostExecute(InquiryNewPublishResp result) {
        super.onPostExecute(result);

        // Runs on the UI thread, and the listener must handle a null result.
        listener.completedTask(result);
    }
}
