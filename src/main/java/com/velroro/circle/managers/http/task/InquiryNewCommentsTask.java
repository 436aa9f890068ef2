/*
 * Sends a signed query to the server about new comments, relative to msgts and a message id. It
 * hands the response straight to the listener without touching the local database. Any exception
 * during the request is caught, and the listener then receives null.
 */
package com.velroro.circle.managers.http.task;

import com.velroro.circle.beans.httpentity.InquiryNewCommentsReqe;
import com.velroro.circle.beans.httpentity.InquiryNewCommentsResp;
import com.velroro.circle.managers.http.CCCircleConnector;
import com.velroro.circle.managers.http.callback.InquiryNewCommentsCompletedListener;

public class InquiryNewCommentsTask extends
        BaseAsyncTask<Void, Void, InquiryNewCommentsResp> {

    private InquiryNewCommentsCompletedListener listener;
    private String msgts;
    private String msgID;

    public InquiryNewCommentsTask(InquiryNewCommentsCompletedListener listener,
            String msgTs, String msgID) {
        this.listener = listener;
        this.msgts = msgTs;
        this.msgID = msgID;
    }

    @Override
    protected InquiryNewCommentsResp doInBackground(Void... params) {
        InquiryNewCommentsResp inquiryNewCommentsResp = null;
        try {

            // msgts and msgID are forwarded unchanged as strings; the task does not parse or check
            // them.
            InquiryNewCommentsReqe inquiryNewCommentsReqe = new InquiryNewCommentsReqe(
                    userid, telnumber, pwd, timeStamp, signature, msgts, msgID);

            inquiryNewCommentsResp = CCCircleConnector
                    .inquiryNewComments(inquiryNewCommentsReqe);
        } catch (Exception e) {

        }
        return inquiryNewCommentsResp;
    }

    @Override
    protected void onPostExecute(InquiryNewCommentsResp result) {
        super.onPostExecute(result);

        // Runs on the UI thread; the result is null when the request threw.
        listener.completedTask(result);
    }
}
