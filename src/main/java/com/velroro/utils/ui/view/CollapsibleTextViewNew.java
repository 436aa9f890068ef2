/*
 * A vertical layout of a text and a switch line below it. setDesc records in the caller's map
 * whether the text is short, collapsed or expanded, measuring the line count after layout the
 * first time a key is seen. show then applies the stored state and wires the switch, which flips
 * between collapsed and expanded and applies the result again.
 */
package com.velroro.utils.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velroro.utils.R;

import java.util.Map;

/**
 * A text shown in at most MAX_LINES lines with a "full text"/"collapse" switch. The state of each
 * text is kept in the caller's map under its key, so recycled rows show it as the user left it.
 */
public class CollapsibleTextViewNew extends LinearLayout {
    private static final int MAX_LINES = 6;
    /**
     * SHORT means at most MAX_LINES lines and no switch; COLLAPSED and EXPANDED are the two states
     * of a longer text.
     */
    private static final int SHORT = 1, COLLAPSED = 2, EXPANDED = 3;

    private final TextView content;
    private final TextView toggle;

    public CollapsibleTextViewNew(Context context) {
        this(context, null);
    }

    public CollapsibleTextViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        content = new TextView(context);
        toggle = new TextView(context);
        // The switch colour comes from the module's circle_blue colour resource.
        toggle.setTextColor(getResources().getColor(R.color.circle_blue));
        addView(content);
        addView(toggle);
    }

    public void setDesc(CharSequence text, TextView.BufferType type, final Map<String, Integer> states, final String key) {
        content.setText(text, type);
        Integer state = states.get(key);
        // Unknown key: show every line, hide the switch, and measure after layout, since
        // getLineCount is only reliable once the text has been laid out.
        if (state == null) {
            content.setMaxLines(Integer.MAX_VALUE);
            toggle.setVisibility(GONE);
            content.post(new Runnable() {
                @Override
                public void run() {
                    // An 8-line text is stored as COLLAPSED and cut to 6 lines with the full-text
                    // switch; a 6-line text is stored as SHORT.
                    states.put(key, content.getLineCount() > MAX_LINES ? COLLAPSED : SHORT);
                    show(states, key);
                }
            });
        } else {
            // A known key reuses the stored state, so a recycled row shows the text as it was
            // left.
            show(states, key);
        }
    }

    private void show(final Map<String, Integer> states, final String key) {
        // The key must already be in the map; unboxing a missing entry throws
        // NullPointerException.
        final int state = states.get(key);
        content.setMaxLines(state == COLLAPSED ? MAX_LINES : Integer.MAX_VALUE);
        toggle.setVisibility(state == SHORT ? GONE : VISIBLE);
        // EXPANDED shows the collapse label; for SHORT the label is set but hidden.
        toggle.setText(state == COLLAPSED ? R.string.collapsible_full_text : R.string.collapsible_collapse);
        toggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new state is derived from the state captured when this listener was set, and
                // show replaces the listener each time.
                states.put(key, state == COLLAPSED ? EXPANDED : COLLAPSED);
                show(states, key);
            }
        });
    }
}
