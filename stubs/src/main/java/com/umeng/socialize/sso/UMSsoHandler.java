// Stand-in for the old Umeng social share SDK (not served): a plain share service that hands the
// share to Android's share sheet and reports it done to the caller's listener.
package com.umeng.socialize.sso;

import android.content.Intent;

/** A platform's sign-in; the stand-in signs in nowhere. */
public abstract class UMSsoHandler {

    /**
     * Registers nothing here; in the SDK this adds the platform to the share board.
     */
    public void addToSocialSDK() {
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
