// Stand-in for the old Umeng social share SDK (not served): a plain share service that hands the
// share to Android's share sheet and reports it done to the caller's listener.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The platforms the share board offers, in order. */
public class SocializeConfig {

    private final List<SHARE_MEDIA> platforms = new ArrayList<SHARE_MEDIA>();

    public void setPlatforms(SHARE_MEDIA... medias) {
        platforms.clear();
        platforms.addAll(Arrays.asList(medias));
    }

    public void setPlatformOrder(SHARE_MEDIA... medias) {
        setPlatforms(medias);
    }

    public List<SHARE_MEDIA> getPlatforms() {
        return platforms;
    }

    /** The stand-in starts no sign-in screen, so no activity result is ever one of its own. */
    public UMSsoHandler getSsoHandler(int requestCode) {
        // Handlers added with addToSocialSDK are never looked up here, unlike the SDK, which
        // returns the one for that request code.
        return null;
    }
}
