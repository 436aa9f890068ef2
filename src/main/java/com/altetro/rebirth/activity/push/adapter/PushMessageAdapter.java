/*
 * Binds one PushMessage to an item_push_message row whenever QuickAdapter asks for it. sendTime is
 * wrapped in java.util.Date, so it is read as milliseconds since the epoch, and it is shown to the
 * minute.
 */
package com.altetro.rebirth.activity.push.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.altetro.rebirth.R;
import com.altetro.rebirth.bean.PushMessage;
import com.altetro.rebirth.utils.Utils;
import com.altetro.rebirth.view.quickadapter.BaseAdapterHelper;
import com.altetro.rebirth.view.quickadapter.QuickAdapter;

import java.util.Date;

/**
 * Rows of the latest-notices list: title, text, send time and a dot while unread.
 */
public class PushMessageAdapter extends QuickAdapter<PushMessage> {

    public PushMessageAdapter(Context context) {
        super(context, R.layout.item_push_message);
    }

    @Override
    protected void convert(BaseAdapterHelper helper, PushMessage message) {
        ((TextView) helper.retrieveView(R.id.tv_push_title)).setText(message.pushTitle);
        ((TextView) helper.retrieveView(R.id.tv_push_msg)).setText(message.pushMsg);
        ((TextView) helper.retrieveView(R.id.tv_send_time)).setText(
                Utils.formatDate(new Date(message.sendTime), "yyyy-MM-dd HH:mm"));
        // Only readStatus 0 shows the dot. INVISIBLE rather than GONE keeps the dot's space, so
        // read and unread rows stay aligned.
        helper.retrieveView(R.id.v_unread).setVisibility(message.readStatus == 0 ? View.VISIBLE : View.INVISIBLE);
    }
}
