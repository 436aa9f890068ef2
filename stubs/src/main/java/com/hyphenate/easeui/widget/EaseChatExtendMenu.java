// Stand-in for EaseUI (not served): the grid of extra actions (picture, camera, calls...).
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class EaseChatExtendMenu extends GridView {
    public interface EaseChatExtendMenuItemClickListener {
        void onClick(int itemId, View view);
    }

    private static class Item {
        String name;
        int icon, id;
        EaseChatExtendMenuItemClickListener listener;
    }

    private final List<Item> items = new ArrayList<>();
    private final BaseAdapter adapter = new BaseAdapter() {
        public int getCount() { return items.size(); }
        public Object getItem(int p) { return items.get(p); }
        public long getItemId(int p) { return items.get(p).id; }
        public View getView(int p, View v, ViewGroup parent) {
            final Item item = items.get(p);
            TextView tv = v instanceof TextView ? (TextView) v : new TextView(getContext());
            tv.setGravity(Gravity.CENTER);
            tv.setText(item.name);
            tv.setCompoundDrawablesWithIntrinsicBounds(0, item.icon, 0, 0);
            tv.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    if (item.listener != null) item.listener.onClick(item.id, view);
                }
            });
            return tv;
        }
    };

    public EaseChatExtendMenu(Context context) {
        super(context);
        setNumColumns(4);
        setAdapter(adapter);
    }

    public void registerMenuItem(String name, int drawableRes, int itemId, EaseChatExtendMenuItemClickListener listener) {
        Item item = new Item();
        item.name = name;
        item.icon = drawableRes;
        item.id = itemId;
        item.listener = listener;
        items.add(item);
        adapter.notifyDataSetChanged();
    }
}
