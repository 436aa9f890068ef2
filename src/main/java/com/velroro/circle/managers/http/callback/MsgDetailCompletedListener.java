/*
 * Listener passed to MsgDetailTask by CircleTaskManager.msgDetail, receiving a MsgDetailResp.
 */
package com.velroro.circle.managers.http.callback;

import com.velroro.circle.beans.httpentity.MsgDetailResp;

/**
 * 回调类型为MsgDetailResp
 */
public interface MsgDetailCompletedListener {
    public void completedTask(MsgDetailResp msgDetailResp);
}
