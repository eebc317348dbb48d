/*
 * Holds user records, status subscriptions and per-user commands in static maps; make creates a
 * record on a user's first login, and most other calls go through me, so they need an initialized,
 * logged-in current manager. Changes reach OnUserListener through emit, and a user's status is 1
 * while any manager of that user is logged in.
 */
package gojni;

import static gojni.Sdk.*;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

import branovo.OnUserListener;

/**
 * Part of the stand-in for libgojni: users, user status and user commands, in memory.
 */
final class Users {
    private static final Map<String, JSONObject> users = new LinkedHashMap<>();
    private static final Map<String, Set<String>> subscriptions = new LinkedHashMap<>();
    private static final Map<String, Map<String, JSONObject>> commands = new LinkedHashMap<>();

    private Users() {}

    /** Makes the user's record on the first login; true when it was made now. */
    static boolean make(String userID) {
        var u = rec("userID", userID, "nickname", userID, "faceURL", "", "ex", "", "createTime", System.currentTimeMillis(), "globalRecvMsgOpt", 0);
        return users.putIfAbsent(userID, u) == null;
    }

    static JSONObject user(String userID) {
        check(users.containsKey(userID), 1003, "unknown user " + userID);
        return users.get(userID);
    }

    /** The known users of the list, only members of groupID when it isn't "". */
    private static List<JSONObject> known(String userIDList, String groupID) {
        me();
        return ids(userIDList).stream().filter(id -> users.containsKey(id) && (groupID.isEmpty() || Groups.member(groupID, id) != null))
            .map(users::get).toList();
    }

    static Object getUsersInfo(String userIDList) { return known(userIDList, ""); }

    static Object getUsersInfoFromSrv(String userIDList) { return known(userIDList, ""); }

    static Object getUsersInfoWithCache(String userIDList, String groupID) { return known(userIDList, groupID); }

    static Object getSelfUserInfo() { return users.get(me()); }

    private static void updated(JSONObject u) { emit(u.getString("userID"), OnUserListener.class, l -> l.onSelfInfoUpdated(u.toString())); }

    static void setSelfInfo(String userInfo) {
        var u = users.get(me());
        var info = obj(userInfo);
        List.of("nickname", "faceURL", "ex").stream().filter(info::has).forEach(key -> u.put(key, info.get(key)));
        updated(u);
    }

    static void setSelfInfoEx(String ex) { updated(users.get(me()).put("ex", ex)); }

    static void setGlobalRecvMessageOpt(long opt) { updated(users.get(me()).put("globalRecvMsgOpt", opt)); }

    private static JSONObject status(String userID) { return rec("userID", userID, "status", online(userID) ? 1 : 0); }

    private static Object statuses(Collection<String> userIDs) { return userIDs.stream().map(Users::status).toList(); }

    static void statusChanged(String userID) {
        String s = status(userID).toString();
        subscriptions.forEach((subscriber, to) -> {
            if (to.contains(userID)) {
                emit(subscriber, OnUserListener.class, l -> l.onUserStatusChanged(s));
            }
        });
    }

    private static Set<String> subscribed() { return subscriptions.computeIfAbsent(me(), k -> new LinkedHashSet<>()); }

    static Object getUserStatus(String userIDList) {
        me();
        return statuses(ids(userIDList));
    }

    static Object subscribeUsersStatus(String userIDList) {
        subscribed().addAll(ids(userIDList));
        return statuses(ids(userIDList));
    }

    static void unsubscribeUsersStatus(String userIDList) { subscribed().removeAll(ids(userIDList)); }

    static Object getSubscribeUsersStatus() { return statuses(subscribed()); }

    private static Map<String, JSONObject> commands() { return commands.computeIfAbsent(me(), k -> new LinkedHashMap<>()); }

    static void addUserCommand(int type, String uUID, String value) {
        var old = commands().get(type + "/" + uUID);
        if (old != null) {
            old.put("value", value);
            emit(me(), OnUserListener.class, l -> l.onUserCommandUpdate(old.toString()));
        } else {
            var c = rec("type", type, "uuid", uUID, "value", value, "createTime", System.currentTimeMillis());
            commands().put(type + "/" + uUID, c);
            emit(me(), OnUserListener.class, l -> l.onUserCommandAdd(c.toString()));
        }
    }

    static void deleteUserCommand(int type, String uUID) {
        check(commands().containsKey(type + "/" + uUID), 1003, "no such command");
        String c = commands().remove(type + "/" + uUID).toString();
        emit(me(), OnUserListener.class, l -> l.onUserCommandDelete(c));
    }

    static Object getAllUserCommands(int type) { return where(commands().values(), c -> c.getInt("type") == type); }
}
