// Stand-in for EaseUI (not served): one emoji or big expression.
package com.hyphenate.easeui.domain;

public class EaseEmojicon {
    public enum Type { NORMAL, BIG_EXPRESSION }

    private final int icon;
    private final String emojiText;
    private final Type type;
    private int bigIcon;
    private String identityCode;

    public EaseEmojicon(int icon, String emojiText, Type type) {
        this.icon = icon;
        this.emojiText = emojiText;
        this.type = type;
    }

    public int getIcon() { return icon; }
    public String getEmojiText() { return emojiText; }
    public Type getType() { return type; }
    public int getBigIcon() { return bigIcon; }
    public void setBigIcon(int bigIcon) { this.bigIcon = bigIcon; }
    public String getIdentityCode() { return identityCode; }
    public void setIdentityCode(String identityCode) { this.identityCode = identityCode; }
}
