// Stand-in for EaseUI (not served): a chat user's nickname and avatar, from the app's provider.
package com.hyphenate.easeui.utils;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.easeui.domain.EaseUser;
import com.altetro.rebirth.R;

public class EaseUserUtils {
    /** Supplies display data for a user or group id; the app sets it at start. */
    public interface EaseUserProfileProvider {
        EaseUser getUser(String username);
    }

    private static EaseUserProfileProvider provider;

    public static void setUserProfileProvider(EaseUserProfileProvider p) {
        provider = p;
    }

    /** Never null: an unknown id gives a user named by the id. */
    public static EaseUser getUserInfo(String username) {
        EaseUser user = provider == null ? null : provider.getUser(username);
        // An unset provider or a null answer gives a new EaseUser named by the id in this stub,
        // unlike EaseUI, whose getUserInfo returns the provider's answer (null included) and null
        // when no provider is set.
        return user != null ? user : new EaseUser(username);
    }

    public static String getUserNick(String username) {
        return getUserInfo(username).getNick();
    }

    public static void setUserNick(String username, TextView textView) {
        if (textView != null) textView.setText(getUserNick(username));
    }

    public static void setUserAvatar(Context context, String username, ImageView imageView) {
        show(context, getUserInfo(username).getAvatar(), imageView, R.drawable.default_avatar);
    }

    public static void setUserAvatar(Context context, String id, ImageView imageView, EMConversation.EMConversationType type) {
        show(context, getUserInfo(id).getAvatar(), imageView,
                type == EMConversation.EMConversationType.Chat ? R.drawable.default_avatar : R.drawable.ease_group_icon);
    }

    private static void show(Context context, String url, ImageView imageView, int placeholder) {
        if (url == null || url.isEmpty()) {
            imageView.setImageResource(placeholder);
        } else {
            Glide.with(context).load(url).placeholder(placeholder).error(placeholder).into(imageView);
        }
    }
}
