// Stand-in for the Easemob chat SDK: groups and their members, kept in memory.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EMGroupManager {
    private static final EMGroupManager instance = new EMGroupManager();
    private final Map<String, Set<String>> members = new HashMap<String, Set<String>>();

    public static EMGroupManager getInstance() {
        return instance;
    }

    /** The ids of the groups known on this device (there is no server). */
    public synchronized List<String> getGroupsFromServer() throws EaseMobException {
        return new ArrayList<String>(members.keySet());
    }

    public synchronized void acceptApplication(String user, String groupId) {
        Set<String> group = members.get(groupId);
        if (group == null) {
            group = new LinkedHashSet<String>();
            members.put(groupId, group);
        }
        group.add(user);
    }

    public synchronized void declineApplication(String user, String groupId, String reason) {
        Set<String> group = members.get(groupId);
        if (group != null) {
            group.remove(user);
        }
    }
}
