// Stand-in for EaseUI (not served): the default row, the message's text or a label of its kind.
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hyphenate.chat.EMMessage;

public class EaseChatRowText extends EaseChatRow {
    private TextView contentView;

    public EaseChatRowText(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflateView() {
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        contentView = new TextView(context);
        contentView.setPadding(pad, pad, pad, pad);
        contentView.setBackgroundColor(message.direct() == EMMessage.Direct.SEND ? 0xFFB2EBF2 : 0xFFEEEEEE);
        bubbleLayout.addView(contentView);
    }

    @Override
    protected void onFindViewById() {
    }

    @Override
    protected void onSetUpView() {
        // Shows the summary as plain text; EaseUI's text row turns emoji codes in the text into
        // images.
        contentView.setText(message.getBody() == null ? "" : message.getBody().summary());
    }
}
