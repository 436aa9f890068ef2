/*
 * Listener passed to DelLaudTask by CircleTaskManager.delLaud, receiving a DelLaudResp.
 */
package com.velroro.circle.managers.http.callback;

import com.velroro.circle.beans.httpentity.DelLaudResp;

/**
 * 回调类型为DelLaudResp
 */
public interface DelLaudCompletedListener {
    public void completedTask(DelLaudResp delLaudResp);
}
