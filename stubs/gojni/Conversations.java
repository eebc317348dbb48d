/*
 * Conversations live in static in-memory maps keyed by user ID and are gone when the JVM exits.
 * This stub never emits onSyncServerStart, onSyncServerProgress, onSyncServerFinish or
 * onSyncServerFailed, which the listener interface offers.
 */
package gojni;

import static gojni.Sdk.*;

import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import branovo.OnConversationListener;

/**
 * Part of the stand-in for libgojni: each user's conversations, in memory.
 */
final class Conversations {
    private static final Map<String, Map<String, JSONObject>> conversations = new LinkedHashMap<>();
    private static final Set<String> hidden = new HashSet<>();

    private Conversations() {}

    private static Map<String, JSONObject> of(String userID) { return conversations.computeIfAbsent(userID, k -> new LinkedHashMap<>()); }

    /** single_a_b (IDs in string order) or group_groupID; "" for another type. */
    static String id(int sessionType, String userID, String sourceID) {
        String pair = userID.compareTo(sourceID) < 0 ? userID + "_" + sourceID : sourceID + "_" + userID;
        return sessionType == 2 ? "group_" + sourceID : sessionType == 1 ? "single_" + pair : "";
    }

    /** The user's conversation with sourceID, made when missing. */
    static JSONObject make(String userID, int sessionType, String sourceID) {
        String id = id(sessionType, userID, sourceID);
        if (of(userID).containsKey(id)) {
            return of(userID).get(id);
        }
        var source = sessionType == 2 ? Groups.group(sourceID) : Users.user(sourceID);
        check(sessionType != 2 || Groups.member(sourceID, userID) != null, 1003, userID + " is not in group " + sourceID);
        var c = rec("conversationID", id, "sessionType", sessionType, "userID", sessionType == 1 ? sourceID : "", "groupID", sessionType == 2 ? sourceID : "",
            "showName", source.optString("groupName", source.optString("nickname")), "faceURL", source.get("faceURL"), "latestMsg", "",
            "latestMsgSendTime", 0, "unreadCount", 0, "draftText", "", "draftTextTime", 0, "isPinned", false, "recvMsgOpt", 0, "isPrivateChat", false,
            "burnDuration", 0, "msgDestructTime", 0, "isMsgDestruct", false, "groupAtType", 0, "ex", "");
        of(userID).put(id, c);
        emit(userID, OnConversationListener.class, l -> l.onNewConversation(new JSONArray().put(c).toString()));
        return c;
    }

    static JSONObject get(String userID, String conversationID) {
        check(of(userID).containsKey(conversationID), 1003, "unknown conversation " + conversationID);
        return of(userID).get(conversationID);
    }

    private static int total(String userID) {
        return of(userID).values().stream().filter(c -> c.getInt("recvMsgOpt") == 0).mapToInt(c -> c.getInt("unreadCount")).sum();
    }

    /** Applies the change and tells the user of it and of a new unread total. */
    static void change(String userID, JSONObject c, Runnable change) {
        int before = total(userID);
        change.run();
        int after = total(userID);
        emit(userID, OnConversationListener.class, l -> l.onConversationChanged(new JSONArray().put(c).toString()));
        if (after != before) {
            emit(userID, OnConversationListener.class, l -> l.onTotalUnreadMessageCountChanged(after));
        }
    }

    /** Records a new latest message: unhidden, unread for a receiver, at type. */
    static void latest(String userID, JSONObject c, JSONObject msg, boolean unread, int atType) {
        hidden.remove(userID + " " + c.getString("conversationID"));
        change(userID, c, () -> c.put("latestMsg", msg.toString()).put("latestMsgSendTime", msg.getLong("sendTime"))
            .put("unreadCount", c.getInt("unreadCount") + (unread && c.getInt("recvMsgOpt") == 0 ? 1 : 0))
            .put("groupAtType", Math.max(atType, c.getInt("groupAtType"))));
    }

    /** The user's shown conversations: pinned first, then latest activity first. */
    private static List<JSONObject> list() {
        String me = me();
        return of(me).values().stream().filter(c -> !hidden.contains(me + " " + c.getString("conversationID")))
            .sorted(Comparator.comparing((JSONObject c) -> !c.getBoolean("isPinned"))
                .thenComparing(c -> -Math.max(c.getLong("latestMsgSendTime"), c.getLong("draftTextTime")))).toList();
    }

    private static void set(String conversationID, Object... pairs) {
        var c = get(me(), conversationID);
        change(me(), c, () -> rec(pairs).toMap().forEach(c::put));
    }

    static Object getAllConversationList() { return list(); }

    static Object getConversationListSplit(long offset, long count) { return page(list(), offset, count); }

    static Object getOneConversation(int sessionType, String sourceID) { return make(me(), sessionType, sourceID); }

    static Object getMultipleConversation(String conversationIDList) {
        return where(of(me()).values(), among(conversationIDList, "conversationID"));
    }

    static Object searchConversation(String searchParam) { return where(list(), matching(searchParam, "showName")); }

    static String getConversationIDBySessionType(String sourceID, String sessionType, long contentType) {
        return id(sessionType.equals("1") ? 1 : sessionType.equals("2") ? 2 : 0, me(), sourceID);
    }

    static void hideConversation(String conversationID) { hidden.add(me() + " " + get(me(), conversationID).getString("conversationID")); }

    static void hideAllConversations() { of(me()).keySet().forEach(id -> hidden.add(me() + " " + id)); }

    static void deleteConversationAndDeleteAllMsg(String conversationID) {
        clearConversationAndDeleteAllMsg(conversationID);
        of(me()).remove(conversationID);
    }

    static void clearConversationAndDeleteAllMsg(String conversationID) {
        Messages.clear(conversationID);
        set(conversationID, "latestMsg", "", "unreadCount", 0, "groupAtType", 0);
    }

    static void setConversationDraft(String conversationID, String draftText) {
        set(conversationID, "draftText", draftText, "draftTextTime", draftText.isEmpty() ? 0 : System.currentTimeMillis());
    }

    static void pinConversation(String conversationID, boolean isPinned) { set(conversationID, "isPinned", isPinned); }

    static void setConversationEx(String conversationID, String ex) { set(conversationID, "ex", ex); }

    static void setConversationPrivateChat(String conversationID, boolean isPrivate) { set(conversationID, "isPrivateChat", isPrivate); }

    static void setConversationBurnDuration(String conversationID, int second) { set(conversationID, "burnDuration", second); }

    static void setConversationMsgDestructTime(String conversationID, long destructTime) { set(conversationID, "msgDestructTime", destructTime); }

    static void setConversationIsMsgDestruct(String conversationID, boolean isMsgDestruct) { set(conversationID, "isMsgDestruct", isMsgDestruct); }

    static void resetConversationGroupAtType(String conversationID) { set(conversationID, "groupAtType", 0); }

    static void setConversationRecvMessageOpt(String conversationIDList, long opt) {
        ids(conversationIDList).forEach(id -> get(me(), id));
        ids(conversationIDList).forEach(id -> set(id, "recvMsgOpt", opt));
    }

    static Object getConversationRecvMessageOpt(String conversationIDList) {
        return ids(conversationIDList).stream().map(id -> rec("conversationID", id, "recvMsgOpt", get(me(), id).get("recvMsgOpt"))).toList();
    }

    static Object getTotalUnreadMsgCount() { return total(me()); }
}
