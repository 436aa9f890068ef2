/*
 * Chat row for call records that fills in the base row's hooks: the row layout is inflated into
 * bubbleLayout, its text and icon views are looked up, and both are filled from the message.
 */
package com.altetro.rebirth.widget;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.altetro.rebirth.R;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;

/**
 * Chat row of a voice or video call record: the call icon and the record's text.
 */
public class ChatRowVoiceCall extends EaseChatRow {
    private TextView contentView;
    private ImageView iconView;

    public ChatRowVoiceCall(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflateView() {
        inflater.inflate(R.layout.em_row_voice_call, bubbleLayout);
    }

    @Override
    protected void onFindViewById() {
        contentView = (TextView) findViewById(R.id.tv_chatcontent);
        iconView = (ImageView) findViewById(R.id.iv_call_icon);
    }

    @Override
    protected void onSetUpView() {
        // The body is cast to a text body, so only text messages may reach this row; this relies
        // on onFindViewById having set the fields.
        contentView.setText(((EMTextMessageBody) message.getBody()).getMessage());
        // The is_video_call attribute, false when absent, chooses the video icon over the voice
        // icon.
        iconView.setImageResource(message.getBooleanAttribute("is_video_call", false)
                ? R.drawable.ease_chat_video_call_selector : R.drawable.ease_chat_voice_call_selector);
    }
}
