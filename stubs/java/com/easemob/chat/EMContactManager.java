// Stand-in for the Easemob chat SDK: friend requests and contacts, kept in memory.
package com.easemob.chat;

import android.text.TextUtils;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EMContactManager {
    private static final EMContactManager instance = new EMContactManager();
    private final Map<String, String> requests = new HashMap<String, String>();
    private final Set<String> contacts = new LinkedHashSet<String>();

    public static EMContactManager getInstance() {
        return instance;
    }

    /** Records a friend request with its reason; the peer becomes a contact once it is accepted. */
    public synchronized void addContact(String user, String reason) throws EaseMobException {
        if (TextUtils.isEmpty(user)) {
            throw new EaseMobException("no user to add");
        }
        if (user.equals(EMChatManager.getInstance().getCurrentUser())) {
            throw new EaseMobException("can not add yourself");
        }
        requests.put(user, reason);
    }

    public synchronized List<String> getContactUserNames() {
        return new ArrayList<String>(contacts);
    }

    synchronized void addAccepted(String user) {
        requests.remove(user);
        contacts.add(user);
    }

    synchronized void removeRequest(String user) {
        requests.remove(user);
    }
}
