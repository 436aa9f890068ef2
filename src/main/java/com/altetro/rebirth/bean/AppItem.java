/*
 * Describes one app menu entry that shows either a local drawable resource or a network icon URL,
 * plus the target class and a string menu type.
 */
package com.altetro.rebirth.bean;

public class AppItem<T> {

    public String appUrl;//其它应用的url
    public String appName;//其它应用名称
    public String iconUrl;//网络图片
    public int resourceId;//本地图片
    public Class<T> clsName;
    public String menuType; //menuType 1表示有小红点，2表示没有

    public AppItem() {
    }

    /**
     * Local-icon form: iconUrl and appUrl stay null.
     */
    public AppItem(String appName, int resourceId, Class<T> clsName, String menuType) {
        this.appName = appName;
        this.resourceId = resourceId;
        this.clsName = clsName;
        this.menuType = menuType;
    }

    /**
     * Network-icon form: resourceId stays 0 and callers must load iconUrl instead.
     */
    public AppItem(String appName, String iconUrl, Class<T> clsName, String menuType, String appUrl) {
        this.appName = appName;
        this.iconUrl = iconUrl;
        this.clsName = clsName;
        this.menuType = menuType;
        this.appUrl = appUrl;
    }

}
