// Stand-in for the old Umeng social share SDK (not served): a plain share service that hands the
// share to Android's share sheet and reports it done to the caller's listener.
package com.umeng.socialize.weixin.controller;

import android.app.Activity;

import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {

    public UMWXHandler(Activity activity, String appId, String appSecret) {
    }

    /**
     * Ignored here; in the SDK true makes this handler share to the WeChat timeline.
     */
    public void setToCircle(boolean toCircle) {
    }
}
