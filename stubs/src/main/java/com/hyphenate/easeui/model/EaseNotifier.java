// Stand-in for EaseUI (not served): tells the user of a new message with a notification while no
// screen of the app is in front.
package com.hyphenate.easeui.model;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.utils.EaseUserUtils;

import java.util.List;

public class EaseNotifier {
    private static final String CHANNEL = "chat";
    private static final int NOTIFY_ID = 341;
    private final Context context;
    private final List<Activity> foreground;

    public EaseNotifier(Context context, List<Activity> foreground) {
        this.context = context.getApplicationContext();
        this.foreground = foreground;
    }

    public void onNewMsg(EMMessage message) {
        if (!foreground.isEmpty() || message.getBody() == null) return;
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder b;
        if (Build.VERSION.SDK_INT >= 26) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL, "Chat", NotificationManager.IMPORTANCE_DEFAULT));
            b = new Notification.Builder(context, CHANNEL);
        } else {
            b = new Notification.Builder(context);
        }
        // This stub only posts a notification. EaseUI's notifier also vibrates and plays a sound
        // for a new message.
        b.setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(EaseUserUtils.getUserNick(message.getFrom()))
                .setContentText(message.getBody().summary())
                .setAutoCancel(true);
        nm.notify(NOTIFY_ID, b.build());
    }
}
