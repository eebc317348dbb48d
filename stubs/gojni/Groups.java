/*
 * Keeps groups, their members and join applications in static in-memory maps shared by all
 * sessions, rejects calls through Sdk.check with numeric error codes, and after changes sends the
 * matching OnGroupListener events to the users involved; role levels run 1 for a member, 2 for an
 * admin and 3 for the owner, and 0 stands for a non-member.
 */
package gojni;

import static gojni.Sdk.*;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.json.JSONObject;

import branovo.OnGroupListener;

/**
 * Part of the stand-in for libgojni: groups, members and group applications, in memory.
 */
final class Groups {
    private static final Map<String, JSONObject> groups = new LinkedHashMap<>();
    private static final Map<String, Map<String, JSONObject>> members = new LinkedHashMap<>();
    private static final List<JSONObject> applications = new ArrayList<>();
    private static final List<String> INFO = List.of("groupName", "faceURL", "introduction", "notification", "ex");

    private Groups() {}

    static JSONObject group(String groupID) {
        check(groups.containsKey(groupID), 1003, "unknown group " + groupID);
        return groups.get(groupID);
    }

    private static Map<String, JSONObject> members(String groupID) { return members.computeIfAbsent(groupID, k -> new LinkedHashMap<>()); }

    static JSONObject member(String groupID, String userID) { return members(groupID).get(userID); }

    static List<String> memberIDs(String groupID) { return new ArrayList<>(members(groupID).keySet()); }

    private static int role(String groupID, String userID) { return member(groupID, userID) == null ? 0 : member(groupID, userID).getInt("roleLevel"); }

    /** The member record of userID, for a signed-in caller; 1003 for a non-member. */
    private static JSONObject target(String groupID, String userID) {
        me();
        check(role(group(groupID).getString("groupID"), userID) > 0, 1003, userID + " is not a member of " + groupID);
        return member(groupID, userID);
    }

    /** 1002 when userID may not send to the group: not a member, dismissed, or muted. */
    static void checkSend(String groupID, String userID) {
        int status = group(groupID).getInt("status");
        var m = member(groupID, userID);
        check(m != null && status == 0 && m.getLong("muteEndTime") <= System.currentTimeMillis(), 1002, userID + " may not send to " + groupID);
    }

    private static void tell(String groupID, Consumer<OnGroupListener> event) { emitAll(memberIDs(groupID), OnGroupListener.class, event); }

    private static void memberChanged(JSONObject m) { tell(m.getString("groupID"), l -> l.onGroupMemberInfoChanged(m.toString())); }

    private static void add(String groupID, String userID, int role, int source, String inviter) {
        var u = Users.user(userID);
        var m = rec("groupID", groupID, "userID", userID, "nickname", u.get("nickname"), "faceURL", u.get("faceURL"), "roleLevel", role,
            "joinTime", System.currentTimeMillis(), "joinSource", source, "inviterUserID", inviter, "muteEndTime", 0, "ex", "");
        members(groupID).put(userID, m);
        String g = group(groupID).put("memberCount", members(groupID).size()).toString();
        emit(userID, OnGroupListener.class, l -> l.onJoinedGroupAdded(g));
        tell(groupID, l -> l.onGroupMemberAdded(m.toString()));
    }

    private static void remove(String groupID, String userID) {
        String m = members(groupID).get(userID).toString();
        tell(groupID, l -> l.onGroupMemberDeleted(m));
        members(groupID).remove(userID);
        String g = group(groupID).put("memberCount", members(groupID).size()).toString();
        emit(userID, OnGroupListener.class, l -> l.onJoinedGroupDeleted(g));
    }

    static Object createGroup(String groupReqInfo) {
        String me = me();
        var req = obj(groupReqInfo);
        var admins = ids(req, "adminUserIDList");
        var ids = ids(req, "memberUserIDList");
        ids.addAll(admins);
        ids.forEach(Users::user);
        String id = req.optString("groupID", UUID.randomUUID().toString());
        check(!groups.containsKey(id), 1004, "group " + id + " exists");
        var g = rec("groupID", id, "ownerUserID", me, "creatorUserID", me, "createTime", System.currentTimeMillis(), "status", 0);
        INFO.forEach(f -> g.put(f, req.optString(f)));
        List.of("needVerification", "lookMemberInfo", "applyMemberFriend").forEach(f -> g.put(f, req.optInt(f)));
        groups.put(id, g);
        add(id, me, 3, 1, "");
        ids.stream().distinct().filter(u -> !u.equals(me)).forEach(u -> add(id, u, admins.contains(u) ? 2 : 1, 2, me));
        return g;
    }

    static void joinGroup(String groupID, String reqMsg, int joinSource, String ex) {
        String me = me();
        check(group(groupID).getInt("status") != 2, 1002, "group dismissed");
        check(member(groupID, me) == null, 1004, "already a member");
        if (group(groupID).getInt("needVerification") == 0) {
            add(groupID, me, 1, joinSource, "");
            return;
        }
        applications.removeIf(a -> a.getString("groupID").equals(groupID) && a.getString("fromUserID").equals(me));
        var a = rec("groupID", groupID, "fromUserID", me, "reqMsg", reqMsg, "joinSource", joinSource, "ex", ex, "handleResult", 0, "handleMsg", "",
            "handlerUserID", "", "createTime", System.currentTimeMillis(), "handleTime", 0);
        applications.add(a);
        tellApplication(a, l -> l.onGroupApplicationAdded(a.toString()));
    }

    /** Gives the event to the applicant and to the group's owner and admins. */
    private static void tellApplication(JSONObject a, Consumer<OnGroupListener> event) {
        String groupID = a.getString("groupID");
        var to = new ArrayList<>(memberIDs(groupID).stream().filter(id -> role(groupID, id) >= 2).toList());
        to.add(a.getString("fromUserID"));
        emitAll(to, OnGroupListener.class, event);
    }

    private static JSONObject handle(String groupID, String fromUserID, String handleMsg, int result) {
        String me = me();
        var a = applications.stream().filter(x -> x.getString("groupID").equals(groupID) && x.getString("fromUserID").equals(fromUserID)
            && x.getInt("handleResult") == 0).findFirst().orElseThrow(() -> fail(1003, "no application from " + fromUserID));
        return a.put("handleResult", result).put("handleMsg", handleMsg).put("handlerUserID", me).put("handleTime", System.currentTimeMillis());
    }

    static void acceptGroupApplication(String groupID, String fromUserID, String handleMsg) {
        var a = handle(groupID, fromUserID, handleMsg, 1);
        add(groupID, fromUserID, 1, a.getInt("joinSource"), "");
        tellApplication(a, l -> l.onGroupApplicationAccepted(a.toString()));
    }

    static void refuseGroupApplication(String toUserID, String groupID, String handleMsg) {
        var a = handle(groupID, toUserID, handleMsg, -1);
        tellApplication(a, l -> l.onGroupApplicationRejected(a.toString()));
    }

    static void inviteUserToGroup(String groupID, String reason, String userIDList) {
        String me = me();
        var ids = ids(userIDList);
        group(groupID);
        ids.forEach(Users::user);
        ids.stream().filter(id -> member(groupID, id) == null).forEach(id -> add(groupID, id, 1, 2, me));
    }

    static void kickGroupMember(String groupID, String reason, String userIDList) {
        var ids = ids(userIDList);
        ids.forEach(id -> target(groupID, id));
        ids.forEach(id -> remove(groupID, id));
    }

    static void quitGroup(String groupID) {
        target(groupID, me());
        remove(groupID, me());
    }

    static void dismissGroup(String groupID) {
        me();
        String g = group(groupID).put("status", 2).toString();
        tell(groupID, l -> l.onGroupDismissed(g));
    }

    static void transferGroupOwner(String groupID, String newOwnerUserID) {
        var next = target(groupID, newOwnerUserID);
        memberChanged(target(groupID, group(groupID).getString("ownerUserID")).put("roleLevel", 1));
        memberChanged(next.put("roleLevel", 3));
        set(groupID, "ownerUserID", newOwnerUserID);
    }

    private static void set(String groupID, String field, Object value) {
        me();
        String g = group(groupID).put(field, value).toString();
        tell(groupID, l -> l.onGroupInfoChanged(g));
    }

    static void setGroupInfo(String groupInfo) {
        var info = obj(groupInfo);
        String id = need(info, "groupID");
        INFO.stream().filter(info::has).forEach(f -> group(id).put(f, info.get(f)));
        set(id, "groupID", id);
    }

    static void setGroupVerification(String groupID, int verification) { set(groupID, "needVerification", verification); }

    static void setGroupLookMemberInfo(String groupID, int rule) { set(groupID, "lookMemberInfo", rule); }

    static void setGroupApplyMemberFriend(String groupID, int rule) { set(groupID, "applyMemberFriend", rule); }

    static void changeGroupMute(String groupID, boolean isMute) { set(groupID, "status", isMute ? 1 : 0); }

    static void changeGroupMemberMute(String groupID, String userID, long mutedSeconds) {
        memberChanged(target(groupID, userID).put("muteEndTime", mutedSeconds == 0 ? 0 : System.currentTimeMillis() + mutedSeconds * 1000));
    }

    static void setGroupMemberRoleLevel(String groupID, String userID, long roleLevel) {
        memberChanged(target(groupID, userID).put("roleLevel", roleLevel));
    }

    static void setGroupMemberInfo(String groupMemberInfo) {
        var info = obj(groupMemberInfo);
        String groupID = need(info, "groupID");
        var m = target(groupID, need(info, "userID"));
        List.of("nickname", "faceURL", "ex").stream().filter(info::has).forEach(f -> m.put(f, info.get(f)));
        memberChanged(m);
    }

    static void setGroupMemberNickname(String groupID, String userID, String groupMemberNickname) {
        setGroupMemberInfo(rec("groupID", groupID, "userID", userID, "nickname", groupMemberNickname).toString());
    }

    private static List<Object> joined() { return where(groups.values(), g -> role(g.getString("groupID"), me()) > 0).toList(); }

    static Object getJoinedGroupList() { return joined(); }

    static Object getJoinedGroupListPage(int offset, int count) { return page(joined(), offset, count); }

    static Object getSpecifiedGroupsInfo(String groupIDList) { return where(groups.values(), among(groupIDList, "groupID")); }

    static Object searchGroups(String searchParam) {
        return where(groups.values(), matching(searchParam, "groupID", "groupName").and(g -> role(g.getString("groupID"), me()) > 0));
    }

    static Object isJoinGroup(String groupID) { return role(groupID, me()) > 0; }

    private static List<Object> members(String groupID, Predicate<JSONObject> p) {
        me();
        return where(members(group(groupID).getString("groupID")).values(), p).toList();
    }

    static Object getGroupMemberList(String groupID, int filter, int offset, int count) {
        return page(members(groupID, m -> filter == 0 || m.getInt("roleLevel") == filter), offset, count);
    }

    static Object getGroupMemberListByJoinTimeFilter(String groupID, int offset, int count, long joinTimeBegin, long joinTimeEnd, String userIDList) {
        var ids = ids(userIDList.isEmpty() ? "[]" : userIDList);
        return page(members(groupID, m -> m.getLong("joinTime") >= joinTimeBegin && (joinTimeEnd == 0 || m.getLong("joinTime") <= joinTimeEnd)
            && (ids.isEmpty() || ids.contains(m.getString("userID")))), offset, count);
    }

    static Object getSpecifiedGroupMembersInfo(String groupID, String userIDList) {
        return members(groupID, among(userIDList, "userID"));
    }

    static Object getUsersInGroup(String groupID, String userIDList) {
        return members(groupID, among(userIDList, "userID")).stream().map(m -> ((Map<?, ?>) m).get("userID")).toList();
    }

    static Object getGroupMemberOwnerAndAdmin(String groupID) { return members(groupID, m -> m.getInt("roleLevel") >= 2); }

    static Object searchGroupMembers(String searchParam) {
        return members(need(obj(searchParam), "groupID"), matching(searchParam, "userID", "nickname"));
    }

    static Object getGroupApplicationListAsRecipient() { return where(applications, a -> role(a.getString("groupID"), me()) >= 2); }

    static Object getGroupApplicationListAsApplicant() { return where(applications, a -> a.getString("fromUserID").equals(me())); }
}
