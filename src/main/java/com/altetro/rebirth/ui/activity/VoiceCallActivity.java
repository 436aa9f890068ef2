/*
 * Shows the peer's nick and whether the call is incoming or outgoing; the hang-up button saves a
 * call message and closes. callAttribute is the hook that subclasses override to mark another kind
 * of call.
 */
package com.altetro.rebirth.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.altetro.rebirth.R;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.utils.EaseUserUtils;

/**
 * A voice call screen (extras username, isComingCall). No call service is offered, so the call
 * is never answered; hanging up records the call in the chat as a call message.
 */
public class VoiceCallActivity extends Activity {
    protected String username;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.em_activity_call);
        username = getIntent().getStringExtra("username");
        EaseUserUtils.setUserNick(username, (TextView) findViewById(R.id.tv_nick));
        ((TextView) findViewById(R.id.tv_call_state)).setText(
                getIntent().getBooleanExtra("isComingCall", false) ? R.string.call_incoming : R.string.call_calling);
    }

    /** The message attribute that marks this kind of call. */
    protected String callAttribute() {
        return "is_voice_call";
    }

    public void hangup(View view) {
        // The message is addressed to username, the same id whose nick is shown.
        EMMessage message = EMMessage.createTxtSendMessage(getString(R.string.call_cancelled), username);
        message.setAttribute(callAttribute(), true);
        // Marked read so the saved call message adds no unread count.
        message.setUnread(false);
        // Stored with saveMessage rather than sent with sendMessage.
        EMClient.getInstance().chatManager().saveMessage(message);
        finish();
    }
}
