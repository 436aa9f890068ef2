/*
 * Listener passed to CommentTask by CircleTaskManager.comment to receive a CommentResp.
 */
package com.velroro.circle.managers.http.callback;

import com.velroro.circle.beans.httpentity.CommentResp;

/**
 * 回调类型为CommentResp
 */
public interface CommentCompletedListener {
    public void completedTask(CommentResp commentResp);
}
