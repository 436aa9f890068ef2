/*
 * Holds one icon entry: a numeric type, a title, a subtitle, extra text and a Drawable. equals and
 * hashCode both compare icon, extra, subtitle and title with null-safe checks and leave iconType
 * out. Two entries that differ only in type are therefore equal and share a hash code.
 */
package cc.velroro.circle.bean;

import android.graphics.drawable.Drawable;

public final class IconInfo {

    /**
     * 图标类型
     */
    private int iconType;

    private String title, subtitle, extra;

    /**
     * 图标
     */
    private Drawable icon;

    public final int getIconType() {
        return iconType;
    }

    public final void setIconType(int iconType) {
        this.iconType = iconType;
    }

    public final String getTitle() {
        return title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final String getSubtitle() {
        return subtitle;
    }

    public final void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public final String getExtra() {
        return extra;
    }

    public final void setExtra(String extra) {
        this.extra = extra;
    }

    public final Drawable getIcon() {
        return icon;
    }

    public final void setIcon(Drawable icon) {
        this.icon = icon;
    }

    @Override
    public final int hashCode() {
        // Folds the four fields with the usual 31 multiplier, starting from 1 and treating null as
        // 0. When all four fields are null, the result is 31^4 = 923521.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((icon == null) ? 0 : icon.hashCode());
        result = prime * result + ((extra == null) ? 0 : extra.hashCode());
        result = prime * result + ((subtitle == null) ? 0 : subtitle.hashCode());
        result = prime * result + ((title == null) ? 0 : title.hashCode());
        return result;
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }

        if (object == null) {
            return false;
        }

        // The class is final, so this getClass check gives the same result as an instanceof test.
        if (getClass() != object.getClass()) {
            return false;
        }

        IconInfo other = (IconInfo) object;

        // For each field, null matches only null, and a non-null value is compared with its own
        // equals.
        if (icon == null) {
            if (other.icon != null) {
                return false;
            }
        } else if (!icon.equals(other.icon)) {
            return false;
        }

        if (extra == null) {
            if (other.extra != null) {
                return false;
            }
        } else if (!extra.equals(other.extra)) {
            return false;
        }

        if (subtitle == null) {
            if (other.subtitle != null) {
                return false;
            }
        } else if (!subtitle.equals(other.subtitle)) {
            return false;
        }

        if (title == null) {
            if (other.title != null) {
                return false;
            }
        } else if (!title.equals(other.title)) {
            return false;
        }

        return true;
    }

}
