/*
 * Listener handed to PublishTask by the publish methods of CircleTaskManager, receiving a
 * PublishResp.
 */
package com.velroro.circle.managers.http.callback;

import com.velroro.circle.beans.httpentity.PublishResp;

/**
 * 回调类型为PublishResp
 */
public interface PublishCompletedListener {
    public void completedTask(PublishResp publishResp);
}
