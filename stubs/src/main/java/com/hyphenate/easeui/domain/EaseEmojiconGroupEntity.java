// Stand-in for EaseUI (not served): a group of emojicons shown together in the picker.
package com.hyphenate.easeui.domain;

import java.util.ArrayList;
import java.util.List;

public class EaseEmojiconGroupEntity {
    private List<EaseEmojicon> emojiconList = new ArrayList<>();
    private int icon;
    private EaseEmojicon.Type type = EaseEmojicon.Type.NORMAL;

    public List<EaseEmojicon> getEmojiconList() { return emojiconList; }
    public void setEmojiconList(List<EaseEmojicon> emojiconList) { this.emojiconList = emojiconList; }
    public int getIcon() { return icon; }
    public void setIcon(int icon) { this.icon = icon; }
    public EaseEmojicon.Type getType() { return type; }
    public void setType(EaseEmojicon.Type type) { this.type = type; }
}
