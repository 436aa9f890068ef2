// Stand-in for the old Umeng social share SDK (not served): a plain share service that hands the
// share to Android's share sheet and reports it done to the caller's listener.
package com.umeng.socialize.controller;

public class UMServiceFactory {

    public static UMSocialService getUMSocialService(String descriptor) {
        return new UMSocialService();
    }
}
