// Stand-in for the Easemob chat SDK: gives the texts of a new-message notification.
package com.easemob.chat;

public interface OnMessageNotifyListener {
    String onNewMessageNotify(EMMessage message);

    String onLatestMessageNotify(EMMessage message, int fromUsers, int messageCount);

    String onSetNotificationTitle(EMMessage message);
}
