// Stand-in for the Easemob chat SDK: signs the user in locally, keeps conversations in memory, notifies of messages received.
package com.easemob.chat;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.easemob.EMCallBack;
import com.easemob.exceptions.EaseMobException;

import java.util.HashMap;
import java.util.Map;

public class EMChatManager {
    private static final EMChatManager instance = new EMChatManager();
    private EMChatOptions chatOptions = new EMChatOptions();
    private String currentUser;
    private final Map<String, EMConversation> conversations = new HashMap<String, EMConversation>();

    public static EMChatManager getInstance() {
        return instance;
    }

    public EMChatOptions getChatOptions() {
        return chatOptions;
    }

    public void setChatOptions(EMChatOptions options) {
        chatOptions = options;
    }

    /** Records the user and answers on the calling thread; there is no server to ask. */
    public void login(String user, String password, EMCallBack callback) {
        if (TextUtils.isEmpty(user) || TextUtils.isEmpty(password)) {
            callback.onError(-1, "user name or password is empty");
            return;
        }
        synchronized (this) {
            currentUser = user;
        }
        callback.onSuccess();
    }

    public synchronized void logout() {
        currentUser = null;
    }

    public synchronized String getCurrentUser() {
        return currentUser;
    }

    /** The action of the ordered broadcast that tells the app of a received message (extras msgid, from). */
    public String getNewMessageBroadcastAction() {
        return "easemob.newmsg." + EMChat.getInstance().getAppContext().getPackageName();
    }

    /** Stores the message in the conversation with the peer; a message to the current user counts as unread. */
    public void sendMessage(EMMessage message) throws EaseMobException {
        String user = getCurrentUser();
        if (user == null) {
            throw new EaseMobException("not logged in");
        }
        if (TextUtils.isEmpty(message.getTo())) {
            throw new EaseMobException("message has no receiver");
        }
        if (message.getFrom() == null) {
            message.setFrom(user);
        }
        message.setMsgTime(System.currentTimeMillis());
        boolean received = message.getTo().equals(user) && !user.equals(message.getFrom());
        getConversation(received ? message.getFrom() : message.getTo()).addMessage(message, received);
        if (received) {
            Context context = EMChat.getInstance().getAppContext();
            if (context != null) {
                context.sendOrderedBroadcast(new Intent(getNewMessageBroadcastAction())
                        .putExtra("msgid", message.getMsgId()).putExtra("from", message.getFrom()), null);
            }
            chatOptions.showNotification(context, message);
        }
    }

    public synchronized EMConversation getConversation(String peer) {
        EMConversation conversation = conversations.get(peer);
        if (conversation == null) {
            conversation = new EMConversation(peer);
            conversations.put(peer, conversation);
        }
        return conversation;
    }

    /** Forgets every conversation kept on the device. */
    public synchronized boolean deleteAllConversation() {
        conversations.clear();
        return true;
    }

    public void acceptInvitation(String user) throws EaseMobException {
        if (TextUtils.isEmpty(user)) {
            throw new EaseMobException("no user to accept");
        }
        EMContactManager.getInstance().addAccepted(user);
    }

    public void refuseInvitation(String user) {
        EMContactManager.getInstance().removeRequest(user);
    }
}
