/*
 * Listener passed to LoadFCTask by CircleTaskManager.loadFC, receiving a LoadFCResp.
 */
package com.velroro.circle.managers.http.callback;

import com.velroro.circle.beans.httpentity.LoadFCResp;

/**
 * 回调类型为LoadFCResp
 */
public interface LoadFCCompletedListener {
    public void completedTask(LoadFCResp loadFCResp);
}
