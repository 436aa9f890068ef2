/*
 * Listener passed to DelCommentTask by CircleTaskManager.delComment, receiving a DelCommentResp.
 */
package com.velroro.circle.managers.http.callback;

import com.velroro.circle.beans.httpentity.DelCommentResp;

/**
 * 回调类型为DelCommentResp
 */
public interface DelCommentCompletedListener {
    public void completedTask(DelCommentResp delCommentResp);
}
