// Stand-in for Umeng push (com.umeng.umsdk:push): a delivered notification message is posted on the
// handler's channel with its title and text; custom messages have no display of their own.
package com.umeng.message;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {
    private static int nextId = 1;

    public NotificationChannel getNotificationChannel(Context context, UMessage msg) {
        NotificationChannel channel = new NotificationChannel("umeng_push", "Push", NotificationManager.IMPORTANCE_DEFAULT);
        context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
        return channel;
    }

    public void dealWithNotificationMessage(Context context, UMessage msg) {
        if (msg == null) return;
        NotificationChannel channel = getNotificationChannel(context, msg);
        Notification notification = new Notification.Builder(context, channel.getId())
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(msg.title)
                .setContentText(msg.text)
                .setAutoCancel(true)
                .build();
        context.getSystemService(NotificationManager.class).notify(nextId++, notification);
    }

    public void dealWithCustomMessage(Context context, UMessage msg) { }
}
