/*
 * Same screen as the voice call; only the attribute set on the saved call message differs.
 */
package com.altetro.rebirth.ui.activity;

/**
 * A video call screen; like the voice call, it is never answered (no call service or camera feed).
 */
public class VideoCallActivity extends VoiceCallActivity {
    @Override
    protected String callAttribute() {
        return "is_video_call";
    }
}
