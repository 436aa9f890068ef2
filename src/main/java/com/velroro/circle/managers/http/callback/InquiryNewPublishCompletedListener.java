/*
 * Listener that CircleTaskManager.inquiryNewPublish hands to InquiryNewPublishTask; completedTask
 * receives an InquiryNewPublishResp.
 */
package com.velroro.circle.managers.http.callback;

import com.velroro.circle.beans.httpentity.InquiryNewPublishResp;

/**
 * 回调类型为InquiryNewPublishResp
 */
public interface InquiryNewPublishCompletedListener {
    public void completedTask(InquiryNewPublishResp inquiryNewPublishResp);
}
