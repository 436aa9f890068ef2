package cc.velroro.circle.manager;

/**
 * Scroll control for a tab strip.
 */
public interface TabHost {
    int getScrollOffset();

    void scrollTo(int i);

    void scrollBy(int i, int i2);

    void fling(int velocity, int min, int max);

    /**
     * Offsets are given in top, left, right, bottom order.
     */
    void setBounds(int parentTopOffset, int parentLeftOffset, int parentRightOffset, int parentBottomOffset);

    void stopScroll();

    void setSpeed(int velocity);

    void resetScroll();
}
