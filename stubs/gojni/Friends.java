/*
 * Friend, application and blacklist state lives in static maps shared by every user in this JVM.
 * Events go straight to the local listeners through emit, with no server between users.
 */
package gojni;

import static gojni.Sdk.*;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.json.JSONObject;

import branovo.OnFriendshipListener;

/**
 * Part of the stand-in for libgojni: friends, friend applications and blacklists, in memory.
 */
final class Friends {
    private static final Map<String, Map<String, JSONObject>> friends = new LinkedHashMap<>();
    private static final Map<String, Map<String, JSONObject>> blacks = new LinkedHashMap<>();
    private static final List<JSONObject> applications = new ArrayList<>();

    private Friends() {}

    private static Map<String, JSONObject> of(Map<String, Map<String, JSONObject>> all, String userID) {
        return all.computeIfAbsent(userID, k -> new LinkedHashMap<>());
    }

    static boolean blacked(String by, String userID) { return of(blacks, by).containsKey(userID); }

    /** The record with the user's current nickname and faceURL. */
    private static JSONObject view(JSONObject r) {
        var u = Users.user(r.getString("userID"));
        return new JSONObject(r.toMap()).put("nickname", u.get("nickname")).put("faceURL", u.get("faceURL"));
    }

    private static List<JSONObject> list() {
        return of(friends, me()).values().stream().map(Friends::view).sorted(Comparator.comparing(f -> !f.getBoolean("isPinned"))).toList();
    }

    private static JSONObject friend(String userID) {
        check(of(friends, me()).containsKey(userID), 1003, userID + " is not a friend");
        return of(friends, me()).get(userID);
    }

    private static void changed(JSONObject f) { emit(me(), OnFriendshipListener.class, l -> l.onFriendInfoChanged(view(f).toString())); }

    private static void tellBoth(JSONObject app, Consumer<OnFriendshipListener> event) {
        emitAll(List.of(app.getString("fromUserID"), app.getString("toUserID")), OnFriendshipListener.class, event);
    }

    static void addFriend(String userIDReqMsg) {
        String me = me();
        var req = obj(userIDReqMsg);
        String to = need(req, "userID");
        check(!to.equals(me), 1001, "can't add yourself");
        Users.user(to);
        check(!of(friends, me).containsKey(to), 1004, "already friends");
        check(!blacked(to, me), 1002, "blacked by " + to);
        applications.removeIf(a -> a.getString("fromUserID").equals(me) && a.getString("toUserID").equals(to));
        var app = rec("fromUserID", me, "toUserID", to, "reqMsg", req.optString("reqMsg"), "handleResult", 0, "createTime", System.currentTimeMillis(),
            "handleTime", 0);
        applications.add(app);
        tellBoth(app, l -> l.onFriendApplicationAdded(app.toString()));
    }

    private static JSONObject handle(String from, int result) {
        var app = applications.stream().filter(a -> a.getString("fromUserID").equals(from) && a.getString("toUserID").equals(me())
            && a.getInt("handleResult") == 0).findFirst().orElseThrow(() -> fail(1003, "no application from " + from));
        app.put("handleResult", result).put("handleTime", System.currentTimeMillis());
        tellBoth(app, result == 1 ? l -> l.onFriendApplicationAccepted(app.toString()) : l -> l.onFriendApplicationRejected(app.toString()));
        return app;
    }

    static void acceptFriendApplication(String userID) {
        String me = handle(userID, 1).getString("toUserID");
        for (String[] pair : new String[][] {{me, userID}, {userID, me}}) {
            var f = rec("userID", pair[1], "remark", "", "ex", "", "isPinned", false, "createTime", System.currentTimeMillis());
            of(friends, pair[0]).put(pair[1], f);
            emit(pair[0], OnFriendshipListener.class, l -> l.onFriendAdded(view(f).toString()));
        }
    }

    static void refuseFriendApplication(String userID) { handle(userID, -1); }

    static Object getFriendApplicationListAsRecipient() { return where(applications, a -> a.getString("toUserID").equals(me())); }

    static Object getFriendApplicationListAsApplicant() { return where(applications, a -> a.getString("fromUserID").equals(me())); }

    static Object getFriendList() { return list(); }

    static Object getFriendListPage(int offset, int count) { return page(list(), offset, count); }

    static Object getSpecifiedFriendsInfo(String userIDList) { return where(list(), among(userIDList, "userID")); }

    static Object checkFriend(String userIDList) {
        return ids(userIDList).stream().map(id -> rec("userID", id, "result", of(friends, me()).containsKey(id) ? 1 : 0)).toList();
    }

    static Object searchFriends(String searchParam) { return where(list(), matching(searchParam, "userID", "nickname", "remark")); }

    static void deleteFriend(String friendUserID) {
        String f = view(friend(friendUserID)).toString();
        of(friends, me()).remove(friendUserID);
        emit(me(), OnFriendshipListener.class, l -> l.onFriendDeleted(f));
    }

    static void setFriendRemark(String userIDRemark) {
        var req = obj(userIDRemark);
        changed(friend(need(req, "userID")).put("remark", req.optString("remark")));
    }

    static void setFriendsEx(String userID, String ex) { changed(friend(userID).put("ex", ex)); }

    static void pinFriends(String friendIDList) { ids(friendIDList).stream().map(Friends::friend).toList().forEach(f -> changed(f.put("isPinned", true))); }

    static void addBlack(String blackUserID, String ex) {
        check(!blackUserID.equals(me()), 1001, "can't black yourself");
        Users.user(blackUserID);
        check(!blacked(me(), blackUserID), 1004, "already blacked");
        var b = rec("userID", blackUserID, "ex", ex, "createTime", System.currentTimeMillis());
        of(blacks, me()).put(blackUserID, b);
        emit(me(), OnFriendshipListener.class, l -> l.onBlackAdded(view(b).toString()));
    }

    static void removeBlack(String removeUserID) {
        check(blacked(me(), removeUserID), 1003, removeUserID + " is not blacked");
        String b = view(of(blacks, me()).remove(removeUserID)).toString();
        emit(me(), OnFriendshipListener.class, l -> l.onBlackDeleted(b));
    }

    static Object getBlackList() { return of(blacks, me()).values().stream().map(Friends::view).toList(); }
}
