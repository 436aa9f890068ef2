// Stand-in for the old Umeng social share SDK (not served): a plain share service that hands the
// share to Android's share sheet and reports it done to the caller's listener.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class UMSocialService {

    private final SocializeConfig config = new SocializeConfig();
    private final Map<SHARE_MEDIA, BaseShareContent> contents = new EnumMap<SHARE_MEDIA, BaseShareContent>(SHARE_MEDIA.class);
    private final List<SocializeListeners.SnsPostListener> listeners = new ArrayList<SocializeListeners.SnsPostListener>();

    public void setShareMedia(BaseShareContent content) {
        contents.put(content.getTargetPlatform(), content);
    }

    public SocializeConfig getConfig() {
        return config;
    }

    public void registerListener(SocializeListeners.SnsPostListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Sends the text of the first offered platform's content (title, text, link) to the share
     * sheet and reports that platform's share as done (200).
     */
    public void openShare(Activity activity, boolean forceLogin) {
        // Only the first configured platform's content is sent; the SDK's share board lets the
        // user pick the platform.
        SHARE_MEDIA platform = config.getPlatforms().isEmpty() ? SHARE_MEDIA.WEIXIN : config.getPlatforms().get(0);
        BaseShareContent content = contents.get(platform);
        List<String> parts = new ArrayList<String>();
        if (content != null) {
            for (String s : new String[] {content.getTitle(), content.getShareContent(), content.getTargetUrl()}) {
                if (!TextUtils.isEmpty(s)) {
                    parts.add(s);
                }
            }
        }
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, TextUtils.join("\n", parts));
        for (SocializeListeners.SnsPostListener l : listeners) {
            l.onStart();
        }
        activity.startActivity(Intent.createChooser(send, null));
        // Success is reported as soon as the chooser opens, whether or not anything is shared; the
        // SDK reports after the platform answers.
        for (SocializeListeners.SnsPostListener l : listeners) {
            l.onComplete(platform, 200, new SocializeEntity());
        }
    }
}
