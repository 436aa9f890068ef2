/*
 * Listener passed to ReplyCommentTask by CircleTaskManager.replyComment, receiving a
 * ReplyCommentResp.
 */
package com.velroro.circle.managers.http.callback;

import com.velroro.circle.beans.httpentity.ReplyCommentResp;

/**
 * 回调类型为ReplyCommentResp
 */
public interface ReplyCommentCompletedListener {
    public void completedTask(ReplyCommentResp replyCommentResp);
}
