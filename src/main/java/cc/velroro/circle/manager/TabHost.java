package cc.velroro.circle.manager;

/**
 * The bottom tab bar: tabs by item view id, their selection, badges and visibility.
 */
public interface TabHost {
    void addTab(int itemID, int imageViewID, int txtViewID, int redPointID);

    void addTab(int itemID, int imageViewID, int txtViewID);

    void selectTab(int tabId);

    void showTabs();

    void hideTabs();

    int getCurrentTab();

    void setBadgeCount(int position, int num);

    void hideBadge(int position);
}
