// Stand-in for the old WeChat open SDK (not served): a plain share service; it reports WeChat as
// installed only when its app is, and as too old to share to the timeline.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return isWXAppInstalled();
            }

            @Override
            public boolean isWXAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public int getWXAppSupportAPI() {
                // Always 0 here, where the SDK reports the API level the installed WeChat
                // supports.
                return 0;
            }

            @Override
            public boolean sendReq(SendMessageToWX.Req req) {
                // Sends nothing, unlike the SDK.
                return false;
            }
        };
    }
}
