package cc.velroro.circle.bean;

/**
 * Tag bean whose name, type and selection are set from outside; only the name has a getter.
 */
public final class CircleTag extends BaseBean {

    private String tagName;

    private int tagType;

    private boolean selected;

    public final String getTagName() {
        return tagName;
    }

    public final void setTagName(String tagName) {
        this.tagName = tagName;
    }

    /** A phone-book contact read as a tag: its row id and whether it has a number. */
    private int id;
    private boolean hasPhoneNumber;

    public final void setId(int id) {
        this.id = id;
    }

    public final void setHasPhoneNumber(boolean hasPhoneNumber) {
        this.hasPhoneNumber = hasPhoneNumber;
    }

    public final void setSelected(boolean selected) {
        this.selected = selected;
    }

    public final void setTagType(int value) {
        tagType = value;
    }
}
