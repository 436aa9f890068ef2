// Stand-in for the old Umeng social share SDK (not served): a plain share service that hands the
// share to Android's share sheet and reports it done to the caller's listener.
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

/** The content of one platform's share. */
public abstract class BaseShareContent {

    private String title;
    private String shareContent;
    private String targetUrl;

    public abstract SHARE_MEDIA getTargetPlatform();

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public String getShareContent() {
        return shareContent;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    /** The share sheet takes text only. */
    public void setShareImage(UMImage shareImage) {
    }
}
