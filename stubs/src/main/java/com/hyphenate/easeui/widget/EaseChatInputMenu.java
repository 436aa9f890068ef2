// Stand-in for EaseUI (not served): the input area of a chat: primary row, emoji picker and the
// extend menu below it.
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.hyphenate.easeui.domain.EaseEmojicon;
import com.hyphenate.easeui.widget.emojicon.EaseEmojiconMenu;

public class EaseChatInputMenu extends LinearLayout {
    public interface ChatInputMenuListener {
        void onSendMessage(String content);

        void onBigExpressionClicked(EaseEmojicon emojicon);
    }

    private final EaseChatPrimaryMenu primaryMenu;
    private final EaseEmojiconMenu emojiconMenu;
    private final EaseChatExtendMenu extendMenu;
    private ChatInputMenuListener listener;

    public EaseChatInputMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        primaryMenu = new EaseChatPrimaryMenu(context);
        emojiconMenu = new EaseEmojiconMenu(context);
        extendMenu = new EaseChatExtendMenu(context);
        addView(primaryMenu);
        addView(emojiconMenu);
        addView(extendMenu);
        emojiconMenu.setVisibility(GONE);
        extendMenu.setVisibility(GONE);
        primaryMenu.sendButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                String text = primaryMenu.editText.getText().toString();
                if (text.trim().isEmpty()) return;
                primaryMenu.editText.setText("");
                if (listener != null) listener.onSendMessage(text);
            }
        });
        primaryMenu.moreButton.setOnClickListener(toggle(extendMenu, emojiconMenu));
        primaryMenu.faceButton.setOnClickListener(toggle(emojiconMenu, extendMenu));
        emojiconMenu.setEmojiconMenuListener(new EaseEmojiconMenu.EaseEmojiconMenuListener() {
            public void onExpressionClicked(EaseEmojicon e) {
                if (e.getType() == EaseEmojicon.Type.BIG_EXPRESSION) {
                    if (listener != null) listener.onBigExpressionClicked(e);
                } else if (e.getEmojiText() != null) {
                    primaryMenu.insertText(e.getEmojiText());
                }
            }
        });
    }

    private OnClickListener toggle(final View show, final View hide) {
        return new OnClickListener() {
            public void onClick(View v) {
                hide.setVisibility(GONE);
                show.setVisibility(show.getVisibility() == VISIBLE ? GONE : VISIBLE);
            }
        };
    }

    public void setChatInputMenuListener(ChatInputMenuListener listener) {
        this.listener = listener;
    }

    public EaseChatPrimaryMenu getPrimaryMenu() {
        return primaryMenu;
    }

    public EaseEmojiconMenu getEmojiconMenu() {
        return emojiconMenu;
    }

    public EaseChatExtendMenu getExtendMenu() {
        return extendMenu;
    }

    public void registerExtendMenuItem(int nameRes, int drawableRes, int itemId, EaseChatExtendMenu.EaseChatExtendMenuItemClickListener l) {
        extendMenu.registerMenuItem(getContext().getString(nameRes), drawableRes, itemId, l);
    }

    public void insertText(String text) {
        primaryMenu.insertText(text);
    }

    public void hideExtendMenuContainer() {
        extendMenu.setVisibility(GONE);
        emojiconMenu.setVisibility(GONE);
    }

    /** Hides an open picker and returns false, or returns true when none was open. */
    public boolean onBackPressed() {
        if (extendMenu.getVisibility() == VISIBLE || emojiconMenu.getVisibility() == VISIBLE) {
            hideExtendMenuContainer();
            return false;
        }
        return true;
    }
}
