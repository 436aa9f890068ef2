/*
 * Listener for PostMediaTask results; publishWithMedia uses an internal one to chain the upload
 * into a PublishTask.
 */
package com.velroro.circle.managers.http.callback;

import com.velroro.circle.beans.httpentity.PostMediaResp;

/**
 * 回调类型为PostMediaResp
 */
public interface PostMediaCompletedListener {
    public void completedTask(PostMediaResp postMediaResp);
}
