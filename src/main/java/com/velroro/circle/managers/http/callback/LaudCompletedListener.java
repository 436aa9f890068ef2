/*
 * Listener passed to LaudTask by CircleTaskManager.laud, receiving a LaudResp.
 */
package com.velroro.circle.managers.http.callback;

import com.velroro.circle.beans.httpentity.LaudResp;

/**
 * 回调类型为LaudResp
 */
public interface LaudCompletedListener {
    public void completedTask(LaudResp laudResp);
}
