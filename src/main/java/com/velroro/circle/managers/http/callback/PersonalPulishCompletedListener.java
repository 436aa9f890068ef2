/*
 * Listener that CircleTaskManager.personalPulish hands to PersonalPulishTask, receiving a
 * PersonalPulishResp.
 */
package com.velroro.circle.managers.http.callback;

import com.velroro.circle.beans.httpentity.PersonalPulishResp;

/**
 * 回调类型为PersonalPulishResp
 */
public interface PersonalPulishCompletedListener {
    public void completedTask(PersonalPulishResp personalPulishResp);
}
