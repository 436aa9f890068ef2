// Stand-in for EaseUI (not served): one message row: avatar, nickname (received) and a bubble
// whose content the subclass inflates and binds.
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.utils.EaseUserUtils;
import com.hyphenate.easeui.widget.EaseChatMessageList.MessageListItemClickListener;
import com.altetro.rebirth.R;

public abstract class EaseChatRow extends LinearLayout {
    protected final Context context;
    protected final LayoutInflater inflater;
    protected final BaseAdapter adapter;
    protected EMMessage message;
    protected int position;
    protected final ImageView userAvatarView;
    protected final TextView usernickView;
    /** Holds the subclass's content; onInflateView inflates into it. */
    protected final FrameLayout bubbleLayout;
    protected MessageListItemClickListener itemClickListener;

    public EaseChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.message = message;
        this.position = position;
        this.adapter = adapter;
        boolean send = message.direct() == EMMessage.Direct.SEND;
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        userAvatarView = new ImageView(context);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(VERTICAL);
        usernickView = new TextView(context);
        usernickView.setVisibility(send ? GONE : VISIBLE);
        bubbleLayout = new FrameLayout(context);
        bubbleLayout.setId(R.id.bubble);
        // Only the nickname and bubble go in the column; EaseUI's row also shows a timestamp and,
        // for sent messages, progress, status and read-receipt views, which this stub never
        // builds.
        column.addView(usernickView);
        column.addView(bubbleLayout);
        setGravity(send ? Gravity.END : Gravity.START);
        if (!send) addView(userAvatarView, new LayoutParams(size, size));
        addView(column, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        column.setGravity(send ? Gravity.END : Gravity.START);
        if (send) addView(userAvatarView, new LayoutParams(size, size));
        onInflateView();
        onFindViewById();
    }

    /** Binds the row to a message (rows are reused for messages of the same row type). */
    public void setUpView(EMMessage message, int position, MessageListItemClickListener listener) {
        this.message = message;
        this.position = position;
        this.itemClickListener = listener;
        EaseUserUtils.setUserAvatar(context, message.getFrom(), userAvatarView);
        EaseUserUtils.setUserNick(message.getFrom(), usernickView);
        bubbleLayout.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (itemClickListener == null || !itemClickListener.onBubbleClick(EaseChatRow.this.message)) onBubbleClick();
            }
        });
        bubbleLayout.setOnLongClickListener(new OnLongClickListener() {
            public boolean onLongClick(View v) {
                if (itemClickListener != null) itemClickListener.onBubbleLongClick(EaseChatRow.this.message);
                return true;
            }
        });
        userAvatarView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (itemClickListener != null) itemClickListener.onUserAvatarClick(EaseChatRow.this.message.getFrom());
            }
        });
        userAvatarView.setOnLongClickListener(new OnLongClickListener() {
            public boolean onLongClick(View v) {
                if (itemClickListener != null) itemClickListener.onUserAvatarLongClick(EaseChatRow.this.message.getFrom());
                return true;
            }
        });
        onSetUpView();
    }

    protected abstract void onInflateView();

    protected abstract void onFindViewById();

    protected abstract void onSetUpView();

    protected void onBubbleClick() {
    }
}
