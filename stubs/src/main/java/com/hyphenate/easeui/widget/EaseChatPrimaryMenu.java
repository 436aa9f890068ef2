// Stand-in for EaseUI (not served): the input row: text field, emoji, more and send buttons.
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class EaseChatPrimaryMenu extends LinearLayout {
    final EditText editText;
    final Button faceButton, moreButton, sendButton;

    public EaseChatPrimaryMenu(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        editText = new EditText(context);
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        faceButton = button("表情");
        moreButton = button("+");
        sendButton = button("发送");
    }

    private Button button(String text) {
        Button b = new Button(getContext());
        b.setText(text);
        addView(b, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return b;
    }

    public EditText getEditText() {
        return editText;
    }

    /** Inserts text at the cursor. */
    public void insertText(CharSequence text) {
        editText.getText().insert(Math.max(editText.getSelectionStart(), 0), text);
    }
}
