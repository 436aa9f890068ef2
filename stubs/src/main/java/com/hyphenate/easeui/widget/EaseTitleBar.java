// Stand-in for EaseUI (not served): a chat screen's title bar with a back and a details button.
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class EaseTitleBar extends RelativeLayout {
    private final TextView left, title, right;

    public EaseTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFF3A9BF0);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        left = add("返回", RelativeLayout.ALIGN_PARENT_LEFT);
        title = add("", RelativeLayout.CENTER_IN_PARENT);
        title.setTextSize(18);
        right = add("详情", RelativeLayout.ALIGN_PARENT_RIGHT);
    }

    private TextView add(String text, int rule) {
        TextView tv = new TextView(getContext());
        tv.setText(text);
        tv.setTextColor(Color.WHITE);
        tv.setGravity(Gravity.CENTER);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(rule);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        addView(tv, lp);
        return tv;
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public TextView getTitleView() {
        return title;
    }

    public void setLeftLayoutClickListener(OnClickListener l) {
        left.setOnClickListener(l);
    }

    public void setRightLayoutClickListener(OnClickListener l) {
        right.setOnClickListener(l);
    }

    public void setRightLayoutVisibility(int visibility) {
        right.setVisibility(visibility);
    }

    public TextView getRightLayout() {
        return right;
    }
}
