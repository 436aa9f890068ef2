/*
 * Listener passed to DeleteMsgTask by CircleTaskManager.deleteMsg, receiving a DeleteMsgResp.
 */
package com.velroro.circle.managers.http.callback;

import com.velroro.circle.beans.httpentity.DeleteMsgResp;

/**
 * 回调类型为DeleteMsgResp
 */
public interface DeleteMsgCompletedListener {
    public void completedTask(DeleteMsgResp deleteMsgResp);
}
