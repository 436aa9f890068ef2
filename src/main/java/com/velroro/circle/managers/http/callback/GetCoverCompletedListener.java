/*
 * Listener passed to GetCoverTask by CircleTaskManager.getCover, receiving a GetCoverResp.
 */
package com.velroro.circle.managers.http.callback;

import com.velroro.circle.beans.httpentity.GetCoverResp;

/**
 * 回调类型为GetCoverResp
 */
public interface GetCoverCompletedListener {
    public void completedTask(GetCoverResp getCoverResp);
}
