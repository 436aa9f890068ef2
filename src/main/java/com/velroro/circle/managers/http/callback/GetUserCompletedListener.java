/*
 * Listener that CircleTaskManager.getUserIconAndName hands to GetUserIconAndNameTask;
 * completedTask receives a GetUserIconAndNameResp.
 */
package com.velroro.circle.managers.http.callback;

import com.velroro.circle.beans.httpentity.GetUserIconAndNameResp;

/**
 * 回调数据类型为GetUserIconAndNameResp
 */
public interface GetUserCompletedListener {
    public void completedTask(GetUserIconAndNameResp getUserIconAndNameResp);
}
