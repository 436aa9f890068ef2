// Stand-in for the old Umeng social share SDK (not served): a plain share service that hands the
// share to Android's share sheet and reports it done to the caller's listener.
package com.umeng.socialize.sso;

import android.app.Activity;

public class QZoneSsoHandler extends UMSsoHandler {

    public QZoneSsoHandler(Activity activity, String appId, String appKey) {
    }
}
