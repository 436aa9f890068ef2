// Stand-in for the old Umeng social share SDK (not served): a plain share service that hands the
// share to Android's share sheet and reports it done to the caller's listener.
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class QQShareContent extends BaseShareContent {

    @Override
    public SHARE_MEDIA getTargetPlatform() {
        return SHARE_MEDIA.QQ;
    }
}
