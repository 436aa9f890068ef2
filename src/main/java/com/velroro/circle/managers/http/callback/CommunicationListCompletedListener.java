/*
 * Listener that CircleTaskManager.communicationList hands to CommunicationListTask; completedTask
 * receives a CommunicationListResp.
 */
package com.velroro.circle.managers.http.callback;

import com.velroro.circle.beans.httpentity.CommunicationListResp;

/**
 * 回调类型为CommunicationListResp
 */
public interface CommunicationListCompletedListener {
    public void completedTask(CommunicationListResp communicationListResp);
}
