// Stand-in for EaseUI (not served): the emoji picker, every added group's icons in one grid.
package com.hyphenate.easeui.widget.emojicon;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.hyphenate.easeui.domain.EaseEmojicon;
import com.hyphenate.easeui.domain.EaseEmojiconGroupEntity;

import java.util.ArrayList;
import java.util.List;

public class EaseEmojiconMenu extends GridView {
    public interface EaseEmojiconMenuListener {
        void onExpressionClicked(EaseEmojicon emojicon);
    }

    private final List<EaseEmojicon> emojicons = new ArrayList<>();
    private EaseEmojiconMenuListener listener;
    private final BaseAdapter adapter = new BaseAdapter() {
        public int getCount() { return emojicons.size(); }
        public Object getItem(int p) { return emojicons.get(p); }
        public long getItemId(int p) { return p; }
        public View getView(int p, View v, ViewGroup parent) {
            final EaseEmojicon e = emojicons.get(p);
            ImageView iv = v instanceof ImageView ? (ImageView) v : new ImageView(getContext());
            iv.setImageResource(e.getIcon());
            iv.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    if (listener != null) listener.onExpressionClicked(e);
                }
            });
            return iv;
        }
    };

    public EaseEmojiconMenu(Context context) {
        super(context);
        setNumColumns(6);
        setAdapter(adapter);
    }

    public void addEmojiconGroup(EaseEmojiconGroupEntity group) {
        // Every group's icons join one flat grid here, whereas EaseUI's picker gives each group
        // its own pages and tab.
        emojicons.addAll(group.getEmojiconList());
        adapter.notifyDataSetChanged();
    }

    public void setEmojiconMenuListener(EaseEmojiconMenuListener listener) {
        this.listener = listener;
    }
}
