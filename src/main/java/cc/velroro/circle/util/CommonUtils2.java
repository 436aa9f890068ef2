/*
 * Static helpers for the circle screens. They list the apps that accept a text share and tag each
 * with an icon-type code, open an SMS invite and report it in the background, fill a text avatar
 * from a name, and map a year-month-day birthday to one of twelve string resources. No state is
 * kept between calls; each method works only on its arguments and the Android services they reach,
 * so the methods can be called in any order.
 */
package cc.velroro.circle.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cc.velroro.circle.R;
import cc.velroro.circle.bean.IconInfo;
import cc.velroro.circle.bo.User;
import cc.velroro.circle.network.CircleRequestLauncher;
import cc.velroro.circle.ui.SharePlatformActivity;

import com.velroro.common.thread.TaskExecutor;
import com.velroro.utils.ColorUtils;
import com.velroro.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class CommonUtils2 {
    private static final String TAG = CommonUtils2.class.getSimpleName();

    /**
     * Always returns false; nothing in the method reads any setting.
     */
    public static boolean isFeatureEnabled() {
        return false;
    }

    public static List<IconInfo> getShareTargets(Context context) {
        Intent shareIntent = new Intent("android.intent.action.SEND");
        shareIntent.addCategory("android.intent.category.DEFAULT");
        shareIntent.setType("text/*");
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> activies = packageManager.queryIntentActivities(shareIntent, 0);
        List<IconInfo> shareAppIconInfos = new ArrayList<>();
        // The null check means an empty list, not null, comes back when the query yields nothing.
        if (activies != null) {
            for (ResolveInfo info : activies) {
                IconInfo iconInfo = new IconInfo();
                iconInfo.setTitle(info.activityInfo.packageName);
                iconInfo.setSubtitle(info.activityInfo.name);
                iconInfo.setExtra(info.loadLabel(packageManager).toString());
                iconInfo.setIcon(info.loadIcon(packageManager));
                // Known packages get a fixed icon-type code; for example com.whatsapp gives 1 and
                // com.sina.weibo gives 7. No package is given 5 here, and every unlisted package
                // gets 100.
                if ("com.android.mms".equals(info.activityInfo.packageName)) {
                    iconInfo.setIconType(0);
                } else if ("com.whatsapp".equals(info.activityInfo.packageName)) {
                    iconInfo.setIconType(1);
                } else if ("com.android.email".equals(info.activityInfo.packageName)) {
                    iconInfo.setIconType(2);
                } else if ("com.facebook.katana".equals(info.activityInfo.packageName)) {
                    iconInfo.setIconType(3);
                } else if ("com.twitter.android".equals(info.activityInfo.packageName)) {
                    iconInfo.setIconType(4);
                } else if ("com.tencent.mm".equals(info.activityInfo.packageName)) {
                    iconInfo.setIconType(6);
                } else if ("com.sina.weibo".equals(info.activityInfo.packageName)) {
                    iconInfo.setIconType(7);
                } else {
                    iconInfo.setIconType(100);
                }
                shareAppIconInfos.add(iconInfo);
            }
        }
        return shareAppIconInfos;
    }

    /**
     * Builds the same IconInfo entries as getShareTargets, in the order PackageManager returns
     * them, but never sets an icon type, so each entry keeps whatever IconInfo starts with.
     */
    public static List<IconInfo> getShareTargetsWithLog(Context context) {
        Intent shareIntent = new Intent("android.intent.action.SEND");
        shareIntent.addCategory("android.intent.category.DEFAULT");
        shareIntent.setType("text/*");
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> shareApps = pm.queryIntentActivities(shareIntent, 0);
        List<IconInfo> shareAppIconInfos = new ArrayList<>();
        if (shareApps != null) {
            String tag = TAG;
            String message = "share app infos: " + shareApps;
            for (ResolveInfo shareAppInfo : shareApps) {
                IconInfo shareAppIconInfo = new IconInfo();
                shareAppIconInfo.setTitle(shareAppInfo.activityInfo.packageName);
                shareAppIconInfo.setSubtitle(shareAppInfo.activityInfo.name);
                shareAppIconInfo.setExtra(shareAppInfo.loadLabel(pm).toString());
                shareAppIconInfo.setIcon(shareAppInfo.loadIcon(pm));
                shareAppIconInfos.add(shareAppIconInfo);
            }
        }
        return shareAppIconInfos;
    }

    /**
     * Does nothing when user is null. smsTarget must be non-null, because concat is called with it
     * to append it to the smsto: scheme.
     */
    public static void sendInviteSms(final Context context, String smsTarget, final User user) {
        if (user != null) {
            Uri sms = Uri.parse("smsto:".concat(smsTarget));
            // SENDTO with an smsto: URI opens an SMS composer addressed to smsTarget, and the
            // sms_body extra prefills it with the user's invite text.
            Intent intent = new Intent("android.intent.action.SENDTO", sms);
            intent.putExtra("sms_body", user.getInviteDesc());
            context.startActivity(intent);
            // The share report is queued on the shared thread pool right after the composer is
            // launched, so it is sent whether or not the message is ever sent; the captured
            // context is used off the main thread to read the message string.
            TaskExecutor.getThreadPool().execute(new Runnable() {
                public void run() {
                    CircleRequestLauncher.sendSharePoints(context, 1, user.getUserNumber(), user.getUserId(), "1003", context.getString(R.string.message), null);
                }
            });
        }
    }

    public static void openSharePlatform(Context context) {
        // No new-task flag is added, so the context needs to be an Activity for startActivity to
        // succeed.
        context.startActivity(new Intent(context, SharePlatformActivity.class));
    }

    public static void setAvatarText(Context context, TextView txt_avatar, ImageView img_avatar, String name) {
        // Delegates with a colour resource id picked by ColorUtils, so the colour can differ from
        // one call to the next.
        setAvatarTextWithColor(context, txt_avatar, img_avatar, name, ColorUtils.getSimpleRamdomClolor());
    }

    /**
     * The id argument is a color resource id, not a color value. The image is made INVISIBLE, not
     * GONE, so it keeps its space while the text shows.
     */
    public static void setAvatarTextWithColor(Context context, TextView txt_avatar, ImageView img_avatar, String name, int id) {
        // Visibility is written only when it differs, hiding the image and showing the text label
        // in its place.
        if (img_avatar.getVisibility() == View.VISIBLE) {
            img_avatar.setVisibility(View.INVISIBLE);
        }
        if (txt_avatar.getVisibility() != View.VISIBLE) {
            txt_avatar.setVisibility(View.VISIBLE);
        }
        try {
            // Names of two or more chars yield at most two letters. A Chinese first char shows
            // alone, a Chinese second char also leaves only the first, and otherwise both show;
            // for example Tom gives To. A one-char name shows as it is.
            if (!TextUtils.isEmpty(name) && name.length() > 1) {
                String sname = String.valueOf(name.charAt(0));
                if (StringUtils.isChinese(sname.charAt(0))) {
                    txt_avatar.setText(String.valueOf(sname) + "");
                } else {
                    String sname2 = String.valueOf(name.charAt(1));
                    if (StringUtils.isChinese(sname2.charAt(0))) {
                        txt_avatar.setText(String.valueOf(sname) + "");
                    } else {
                        txt_avatar.setText(String.valueOf(sname) + sname2);
                    }
                }
            } else if (TextUtils.isEmpty(name)) {
                // Null and empty names both end up with this placeholder.
                txt_avatar.setText(">_<");
            } else {
                txt_avatar.setText(name);
            }
            // A null name leaves the previous text colour in place. Any failure, such as an id the
            // resources lack, is printed after the visibility and text changes have already been
            // made.
            if (name != null) {
                txt_avatar.setTextColor(context.getResources().getColor(id));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The avatar helpers keep nothing between chats; the chat screen calls this before its list. */
    public static void reset() {
    }

    public static void showUnknownAvatar(TextView txt_avatar, ImageView img_avatar) {
        // Sets both visibilities unconditionally and shows a question mark, without touching the
        // text colour.
        img_avatar.setVisibility(View.INVISIBLE);
        txt_avatar.setVisibility(View.VISIBLE);
        txt_avatar.setText("?");
    }

    /**
     * Expects year, month and day separated by hyphens. Returns the string for the sign whose
     * range holds the date, or an empty string for null input, a part count other than three, a
     * non-numeric part or a month outside 1 to 12.
     */
    public static String getConstellation(Context context, String birthday) {
        String constellation = "";
        if (birthday != null) {
            try {
                String[] args = birthday.split("-");
                if (args != null && args.length == 3) {
                    int month = Integer.parseInt(args[1]);
                    int day = Integer.parseInt(args[2]);
                    // Each month splits at one cutoff day: on or before it gives the earlier sign,
                    // after it the next. For example 1990-03-21 has day 21, above 20, and gives
                    // constellation_1, while 12-22 wraps round to constellation_10. The day itself
                    // is not range-checked.
                    switch (month) {
                        case 1:
                            constellation = day <= 19 ? context.getString(R.string.userInfo_constellation_10) : context.getString(R.string.userInfo_constellation_11);
                            break;
                        case 2:
                            constellation = day <= 18 ? context.getString(R.string.userInfo_constellation_11) : context.getString(R.string.userInfo_constellation_12);
                            break;
                        case 3:
                            constellation = day <= 20 ? context.getString(R.string.userInfo_constellation_12) : context.getString(R.string.userInfo_constellation_1);
                            break;
                        case 4:
                            constellation = day <= 19 ? context.getString(R.string.userInfo_constellation_1) : context.getString(R.string.userInfo_constellation_2);
                            break;
                        case 5:
                            constellation = day <= 20 ? context.getString(R.string.userInfo_constellation_2) : context.getString(R.string.userInfo_constellation_3);
                            break;
                        case 6:
                            constellation = day <= 21 ? context.getString(R.string.userInfo_constellation_3) : context.getString(R.string.userInfo_constellation_4);
                            break;
                        case 7:
                            constellation = day <= 22 ? context.getString(R.string.userInfo_constellation_4) : context.getString(R.string.userInfo_constellation_5);
                            break;
                        case 8:
                            constellation = day <= 22 ? context.getString(R.string.userInfo_constellation_5) : context.getString(R.string.userInfo_constellation_6);
                            break;
                        case 9:
                            constellation = day <= 22 ? context.getString(R.string.userInfo_constellation_6) : context.getString(R.string.userInfo_constellation_7);
                            break;
                        case 10:
                            constellation = day <= 23 ? context.getString(R.string.userInfo_constellation_7) : context.getString(R.string.userInfo_constellation_8);
                            break;
                        case 11:
                            constellation = day <= 21 ? context.getString(R.string.userInfo_constellation_8) : context.getString(R.string.userInfo_constellation_9);
                            break;
                        case 12:
                            constellation = day <= 21 ? context.getString(R.string.userInfo_constellation_9) : context.getString(R.string.userInfo_constellation_10);
                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return constellation;
    }
}
