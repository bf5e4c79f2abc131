// Stand-in for the Easemob chat SDK: chat settings, held as set.
package com.easemob.chat;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class EMChatOptions {
    private boolean acceptInvitationAlways = true;
    private boolean useRoster;
    private boolean notificationEnable = true;
    private boolean noticeBySound = true;
    private boolean noticedByVibrate = true;
    private boolean useSpeaker = true;
    private OnNotificationClickListener notificationClickListener;
    private OnMessageNotifyListener messageNotifyListener;

    /**
     * The value is stored but nothing in this stub reads it, so it changes nothing here. In
     * Easemob, false leaves contact invitations waiting to be accepted or refused.
     */
    public void setAcceptInvitationAlways(boolean value) {
        acceptInvitationAlways = value;
    }

    public void setUseRoster(boolean value) {
        useRoster = value;
    }

    public void setNotificationEnable(boolean value) {
        notificationEnable = value;
    }

    public boolean getNotificationEnable() {
        return notificationEnable;
    }

    public void setNoticeBySound(boolean value) {
        noticeBySound = value;
    }

    public boolean getNoticedBySound() {
        return noticeBySound;
    }

    public void setNoticedByVibrate(boolean value) {
        noticedByVibrate = value;
    }

    public boolean getNoticedByVibrate() {
        return noticedByVibrate;
    }

    public void setUseSpeaker(boolean value) {
        useSpeaker = value;
    }

    public boolean getUseSpeaker() {
        return useSpeaker;
    }

    public void setOnNotificationClickListener(OnNotificationClickListener listener) {
        notificationClickListener = listener;
    }

    public void setNotifyText(OnMessageNotifyListener listener) {
        messageNotifyListener = listener;
    }

    /** Posts the new-message notification as set here, one per sender; a tap opens the screen the click listener gives. */
    void showNotification(Context context, EMMessage message) {
        if (!notificationEnable || context == null) {
            return;
        }
        String ticker = messageNotifyListener == null ? message.getFrom() : messageNotifyListener.onNewMessageNotify(message);
        Notification.Builder builder = new Notification.Builder(context).setSmallIcon(context.getApplicationInfo().icon)
                .setTicker(ticker).setContentText(ticker).setAutoCancel(true)
                .setDefaults((noticeBySound ? Notification.DEFAULT_SOUND : 0) | (noticedByVibrate ? Notification.DEFAULT_VIBRATE : 0));
        if (notificationClickListener != null) {
            Intent open = notificationClickListener.onNotificationClick(message).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            builder.setContentIntent(PendingIntent.getActivity(context, message.getFrom().hashCode(), open,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(message.getFrom().hashCode(), builder.build());
    }
}
