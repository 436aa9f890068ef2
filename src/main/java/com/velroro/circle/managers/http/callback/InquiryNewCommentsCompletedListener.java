/*
 * Listener that CircleTaskManager.inquiryNewComments hands to InquiryNewCommentsTask;
 * completedTask receives an InquiryNewCommentsResp.
 */
package com.velroro.circle.managers.http.callback;

import com.velroro.circle.beans.httpentity.InquiryNewCommentsResp;

/**
 * 回调类型为InquiryNewCommentsResp
 */
public interface InquiryNewCommentsCompletedListener {
    public void completedTask(InquiryNewCommentsResp inquiryNewCommentsResp);
}
