package gojni;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import branovo.Base;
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
        if (users.containsKey(userID)) {
            return false;
        }
        users.put(userID, new JSONObject().put("userID", userID).put("nickname", userID).put("faceURL", "")
            .put("ex", "").put("createTime", System.currentTimeMillis()).put("globalRecvMsgOpt", 0));
        return true;
    }

    /** The user's record, or 1003 for an unknown user. */
    static JSONObject user(String userID) {
        JSONObject u = users.get(userID);
        if (u == null) {
            throw Sdk.fail(1003, "unknown user " + userID);
        }
        return u;
    }

    static boolean known(String userID) {
        return users.containsKey(userID);
    }

    private static JSONArray known(String userIDList, String groupID) {
        JSONArray out = new JSONArray();
        for (String id : Sdk.ids(userIDList)) {
            if (known(id) && (groupID.isEmpty() || Groups.member(groupID, id) != null)) {
                out.put(users.get(id));
            }
        }
        return out;
    }

    static Object getUsersInfo(Base cb, String op, String userIDList) {
        Sdk.me();
        return known(userIDList, "");
    }

    static Object getUsersInfoFromSrv(Base cb, String op, String userIDList) {
        return getUsersInfo(cb, op, userIDList);
    }

    static Object getUsersInfoWithCache(Base cb, String op, String userIDList, String groupID) {
        Sdk.me();
        return known(userIDList, groupID);
    }

    static Object getSelfUserInfo(Base cb, String op) {
        return users.get(Sdk.me());
    }

    private static Object updated(JSONObject u) {
        Sdk.emit(u.getString("userID"), OnUserListener.class, l -> l.onSelfInfoUpdated(u.toString()));
        return "";
    }

    static Object setSelfInfo(Base cb, String op, String userInfo) {
        JSONObject u = users.get(Sdk.me());
        JSONObject info = Sdk.obj(userInfo);
        for (String key : new String[] {"nickname", "faceURL", "ex"}) {
            if (info.has(key)) {
                u.put(key, info.get(key));
            }
        }
        return updated(u);
    }

    static Object setSelfInfoEx(Base cb, String op, String ex) {
        return updated(users.get(Sdk.me()).put("ex", ex));
    }

    static Object setGlobalRecvMessageOpt(Base cb, String op, long opt) {
        return updated(users.get(Sdk.me()).put("globalRecvMsgOpt", opt));
    }

    static Object updateMsgSenderInfo(Base cb, String op, String nickName, String faceURL) {
        Messages.updateSender(Sdk.me(), nickName, faceURL);
        return "";
    }

    private static JSONObject status(String userID) {
        return new JSONObject().put("userID", userID).put("status", Sdk.online(userID) ? 1 : 0);
    }

    private static JSONArray statuses(Iterable<String> userIDs) {
        JSONArray out = new JSONArray();
        for (String id : userIDs) {
            out.put(status(id));
        }
        return out;
    }

    /** Tells the user's subscribers of a login or logout. */
    static void statusChanged(String userID) {
        String s = status(userID).toString();
        subscriptions.forEach((subscriber, targets) -> {
            if (targets.contains(userID)) {
                Sdk.emit(subscriber, OnUserListener.class, l -> l.onUserStatusChanged(s));
            }
        });
    }

    private static Set<String> subscribed(String userID) {
        return subscriptions.computeIfAbsent(userID, k -> new LinkedHashSet<>());
    }

    static Object getUserStatus(Base cb, String op, String userIDList) {
        Sdk.me();
        return statuses(Sdk.ids(userIDList));
    }

    static Object subscribeUsersStatus(Base cb, String op, String userIDList) {
        String me = Sdk.me();
        subscribed(me).addAll(Sdk.ids(userIDList));
        return statuses(Sdk.ids(userIDList));
    }

    static Object unsubscribeUsersStatus(Base cb, String op, String userIDList) {
        subscribed(Sdk.me()).removeAll(Sdk.ids(userIDList));
        return "";
    }

    static Object getSubscribeUsersStatus(Base cb, String op) {
        return statuses(subscribed(Sdk.me()));
    }

    private static Map<String, JSONObject> commands(String userID) {
        return commands.computeIfAbsent(userID, k -> new LinkedHashMap<>());
    }

    static Object addUserCommand(Base cb, String op, int type, String uUID, String value) {
        String me = Sdk.me();
        JSONObject old = commands(me).get(type + "/" + uUID);
        if (old != null) {
            old.put("value", value);
            Sdk.emit(me, OnUserListener.class, l -> l.onUserCommandUpdate(old.toString()));
            return "";
        }
        JSONObject c = new JSONObject().put("type", type).put("uuid", uUID).put("value", value)
            .put("createTime", System.currentTimeMillis());
        commands(me).put(type + "/" + uUID, c);
        Sdk.emit(me, OnUserListener.class, l -> l.onUserCommandAdd(c.toString()));
        return "";
    }

    static Object deleteUserCommand(Base cb, String op, int type, String uUID) {
        String me = Sdk.me();
        JSONObject c = commands(me).remove(type + "/" + uUID);
        if (c == null) {
            throw Sdk.fail(1003, "no such command");
        }
        Sdk.emit(me, OnUserListener.class, l -> l.onUserCommandDelete(c.toString()));
        return "";
    }

    static Object getAllUserCommands(Base cb, String op, int type) {
        JSONArray out = new JSONArray();
        for (JSONObject c : commands(Sdk.me()).values()) {
            if (c.getInt("type") == type) {
                out.put(c);
            }
        }
        return out;
    }
}
