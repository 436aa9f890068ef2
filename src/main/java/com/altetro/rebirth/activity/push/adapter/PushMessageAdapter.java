package com.altetro.rebirth.activity.push.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.altetro.rebirth.R;
import com.altetro.rebirth.bean.PushMessage;
import com.altetro.rebirth.utils.Utils;

import java.util.Date;
import java.util.List;

/**
 * Rows of the latest-notices list: title, text, send time and a dot while unread.
 */
public class PushMessageAdapter extends BaseAdapter {

    private final Context context;
    private List<PushMessage> list;

    public PushMessageAdapter(Context context) {
        this.context = context;
    }

    public void setList(List<PushMessage> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return Utils.listIsNullOrEmpty(list) ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_push_message, parent, false);
        }
        PushMessage message = list.get(position);
        ((TextView) convertView.findViewById(R.id.tv_push_title)).setText(message.pushTitle);
        ((TextView) convertView.findViewById(R.id.tv_push_msg)).setText(message.pushMsg);
        ((TextView) convertView.findViewById(R.id.tv_send_time)).setText(
                Utils.formatDate(new Date(message.sendTime), "yyyy-MM-dd HH:mm"));
        convertView.findViewById(R.id.v_unread).setVisibility(message.readStatus == 0 ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
