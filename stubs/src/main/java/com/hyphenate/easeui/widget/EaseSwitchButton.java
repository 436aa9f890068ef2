// Stand-in for EaseUI (not served): an on/off switch shown as a coloured label.
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class EaseSwitchButton extends TextView {
    private boolean open;

    public EaseSwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        closeSwitch();
    }

    public boolean isSwitchOpen() {
        return open;
    }

    public void openSwitch() {
        open = true;
        setText("开");
        setBackgroundColor(0xFF4CAF50);
    }

    public void closeSwitch() {
        open = false;
        setText("关");
        setBackgroundColor(0xFF9E9E9E);
    }
}
