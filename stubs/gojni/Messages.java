/*
 * Stores one copy of each message per party in a static map keyed by user ID, builds messages for
 * create calls from the parameter names of the native method called, and on send stamps the
 * message, adds it to each party's conversation, then emits it to online users' listeners or
 * queues it until deliver is called for a user without a session.
 */
package gojni;

import static gojni.Sdk.*;

import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;

import branovo.OnAdvancedMsgListener;
import branovo.OnBatchMsgListener;
import branovo.OnConversationListener;
import branovo.SendMsgCallBack;

/**
 * Part of the stand-in for libgojni: messages, in memory. Each party keeps its own copy of each
 * message, in the order sent; that copy stands for the user's local and server data.
 */
final class Messages {
    private static final List<String> KINDS = List.of("Text", "AdvancedText", "TextAt", "Quote", "AdvancedQuote", "Location", "Custom", "Card",
        "Image", "Video", "Sound", "File", "Merger", "Face", "Typing", "Revoked");
    private static final String AT_ALL = "AtAllTag";
    private static final Map<String, List<JSONObject>> copies = new HashMap<>();
    private static final Map<String, List<JSONObject>> offline = new HashMap<>();
    private static final Map<String, Boolean> focus = new HashMap<>();

    private Messages() {}

    private static List<JSONObject> of(String userID) { return copies.computeIfAbsent(userID, k -> new ArrayList<>()); }

    private static List<JSONObject> in(String conversationID) {
        return of(me()).stream().filter(m -> m.getString("conversationID").equals(conversationID)).toList();
    }

    private static JSONObject find(String conversationID, String clientMsgID) {
        return in(conversationID).stream().filter(m -> m.optString("clientMsgID").equals(clientMsgID)).findFirst()
            .orElseThrow(() -> fail(1003, "unknown message " + clientMsgID));
    }

    /** The bytes of a file, by its full path or one under dataDir. */
    private static byte[] file(Object path) { return Files.read(Path.of(dataDir()).resolve((String) path).toString()); }

    private static JSONObject message(String kind) {
        var u = Users.user(me());
        return rec("clientMsgID", UUID.randomUUID().toString(), "contentType", KINDS.indexOf(kind) + 1, "createTime", System.currentTimeMillis(),
            "sendID", me(), "senderNickname", u.get("nickname"), "senderFaceURL", u.get("faceURL"), "status", 1, "ex", "", "localEx", "");
    }

    /** Serves each create…Message call that has no method of its own. */
    static String create(Method call, Object[] args) {
        var m = message(call.getName().replaceAll("create|Message.*", ""));
        var p = call.getParameters();
        for (int i = 0; i < p.length; i++) {
            String name = p[i].getName();
            m.put(name, args[i]);
            if (name.endsWith("UUID")) {
                String url = Files.url((String) args[i]);
                check(!url.isEmpty(), 1003, "unknown uuid " + args[i]);
                m.put(name.replace("UUID", "URL"), url);
            } else if (name.endsWith("Path")) {
                m.put(name.replace("Path", "Size"), file(args[i]).length);
            }
        }
        return m.toString();
    }

    static String createForwardMessage(String m, String ex) {
        var f = obj(m);
        int type = f.optInt("contentType");
        message("").toMap().forEach(f::put);
        return f.put("contentType", type).put("ex", ex).toString();
    }

    static String getAtAllTag(String ex) { return AT_ALL; }

    private static JSONObject stamp(JSONObject m, String sendID, String recvID, String groupID) {
        int type = groupID.isEmpty() ? 1 : 2;
        return m.put("sendID", sendID).put("recvID", recvID).put("groupID", groupID).put("sessionType", type).put("status", 2)
            .put("conversationID", Conversations.id(type, sendID, type == 2 ? groupID : recvID)).put("sendTime", System.currentTimeMillis());
    }

    static Object sendMessage(String message, String recvID, String groupID, String offlinePushInfo, boolean isOnlineOnly) {
        me();
        var m = obj(message);
        var progress = (SendMsgCallBack) Natives.callback;
        for (String key : new ArrayList<>(m.keySet())) {
            if (key.endsWith("Path")) {
                m.put(key.replace("Path", "URL"), Files.store(file(m.get(key))));
                progress.onProgress(100);
            }
        }
        return sendMessageNotOss(m.toString(), recvID, groupID, offlinePushInfo, isOnlineOnly);
    }

    static Object sendMessageNotOss(String message, String recvID, String groupID, String offlinePushInfo, boolean isOnlineOnly) {
        String me = me();
        var m = obj(message);
        check(!recvID.isEmpty() || !groupID.isEmpty(), 1001, "no recvID and no groupID");
        if (groupID.isEmpty()) {
            Users.user(recvID);
            check(!Friends.blacked(recvID, me), 1002, "blacked by " + recvID);
        } else {
            Groups.checkSend(groupID, me);
        }
        stamp(m, me, recvID, groupID).put("offlinePushInfo", offlinePushInfo);
        var at = m.optString("atUserList").isEmpty() ? List.of() : ids(m.getString("atUserList"));
        for (String u : groupID.isEmpty() ? List.of(me, recvID).stream().distinct().toList() : Groups.memberIDs(groupID)) {
            var copy = new JSONObject(m.toMap()).put("isRead", u.equals(me));
            if (!isOnlineOnly) {
                of(u).add(copy);
                var c = Conversations.make(u, m.getInt("sessionType"), groupID.isEmpty() ? (u.equals(me) ? recvID : me) : groupID);
                Conversations.latest(u, c, copy, !u.equals(me), groupID.isEmpty() ? 0 : at.contains(AT_ALL) ? 2 : at.contains(u) ? 1 : 0);
            }
            if (u.equals(me)) {
                continue;
            } else if (isOnlineOnly) {
                emit(u, OnAdvancedMsgListener.class, l -> l.onRecvOnlineOnlyMessage(copy.toString()));
            } else if (!online(u)) {
                offline.computeIfAbsent(u, k -> new ArrayList<>()).add(copy);
            } else {
                emit(u, OnAdvancedMsgListener.class, l -> l.onRecvNewMessage(copy.toString()));
                emit(u, OnBatchMsgListener.class, l -> l.onRecvNewMessages(new JSONArray().put(copy).toString()));
            }
        }
        return m;
    }

    /** Gives the user the messages that arrived while the user had no session. */
    static void deliver(String userID) {
        var queued = offline.remove(userID);
        if (queued != null) {
            queued.forEach(m -> emit(userID, OnAdvancedMsgListener.class, l -> l.onRecvOfflineNewMessage(m.toString())));
            emit(userID, OnBatchMsgListener.class, l -> l.onRecvOfflineNewMessages(new JSONArray(queued).toString()));
        }
    }

    static void typingStatusUpdate(String receiver, String msgTip) {
        sendMessageNotOss(message("Typing").put("msgTip", msgTip).toString(), receiver, "", "", true);
    }

    static void changeInputStates(String conversationID, boolean focus) {
        String me = me();
        var c = Conversations.get(me, conversationID);
        Messages.focus.put(conversationID + " " + me, focus);
        String state = getInputStates(me, conversationID).toString();
        var parties = c.getInt("sessionType") == 2 ? Groups.memberIDs(c.getString("groupID")) : List.of(c.getString("userID"));
        parties.stream().filter(u -> !u.equals(me)).forEach(u -> emit(u, OnConversationListener.class, l -> l.onConversationUserInputStatusChanged(state)));
    }

    static Object getInputStates(String userID, String conversationID) {
        me();
        return rec("conversationID", conversationID, "userID", userID, "focus", focus.getOrDefault(conversationID + " " + userID, false));
    }

    /** Up to count messages before startClientMsgID or, for newer, after it; oldest first. */
    private static Object history(String getMessageOptions, boolean newer) {
        var o = obj(getMessageOptions);
        var list = in(need(o, "conversationID"));
        int at = list.stream().map(m -> m.optString("clientMsgID")).toList().indexOf(o.optString("startClientMsgID"));
        int end = newer ? Math.min(list.size(), at + 1 + o.optInt("count")) : at < 0 ? list.size() : at;
        int start = newer ? at + 1 : Math.max(0, end - o.optInt("count"));
        return rec("messageList", list.subList(start, end), "isEnd", newer ? end == list.size() : start == 0);
    }

    static Object getAdvancedHistoryMessageList(String getMessageOptions) { return history(getMessageOptions, false); }

    static Object getAdvancedHistoryMessageListReverse(String getMessageOptions) { return history(getMessageOptions, true); }

    private static JSONObject items(String key, List<JSONObject> messages) {
        var by = messages.stream().collect(Collectors.groupingBy(m -> m.getString("conversationID"), LinkedHashMap::new, Collectors.toList()));
        return rec("totalCount", messages.size(), key, by.entrySet().stream()
            .map(e -> rec("conversationID", e.getKey(), "messageCount", e.getValue().size(), "messageList", e.getValue())).toList());
    }

    static Object findMessageList(String findMessageOptions) {
        List<JSONObject> found = new ArrayList<>();
        for (Object option : array(findMessageOptions)) {
            var o = obj(option.toString());
            var ids = ids(o, "clientMsgIDList");
            found.addAll(in(need(o, "conversationID")).stream().filter(m -> ids.contains(m.optString("clientMsgID"))).toList());
        }
        return items("findResultItems", found);
    }

    static Object searchLocalMessages(String searchParam) {
        var p = obj(searchParam);
        String c = p.optString("conversationID");
        var types = ids(p, "messageTypeList");
        var found = matching(searchParam, "text").and(m -> c.isEmpty() || m.getString("conversationID").equals(c));
        return items("searchResultItems", of(me()).stream().filter(found.and(m -> types.isEmpty() || types.contains(m.get("contentType").toString()))).toList());
    }

    private static Object insert(String message, String recvID, String groupID, String sendID) {
        var m = stamp(obj(message), sendID, recvID, groupID).put("isRead", sendID.equals(me()));
        of(me()).add(m);
        return m;
    }

    static Object insertSingleMessageToLocalStorage(String message, String recvID, String sendID) { return insert(message, recvID, "", sendID); }

    static Object insertGroupMessageToLocalStorage(String message, String groupID, String sendID) { return insert(message, "", groupID, sendID); }

    static void setMessageLocalEx(String conversationID, String clientMsgID, String localEx) { find(conversationID, clientMsgID).put("localEx", localEx); }

    private static void read(String conversationID, List<JSONObject> messages) {
        String me = me();
        var c = Conversations.get(me, conversationID);
        var unread = messages.stream().filter(m -> !m.getBoolean("isRead")).toList();
        unread.forEach(m -> m.put("isRead", true));
        Conversations.change(me, c, () -> c.put("unreadCount", Math.max(0, c.getInt("unreadCount") - unread.size())));
        unread.stream().collect(Collectors.groupingBy(m -> m.getString("sendID"), Collectors.mapping(m -> m.opt("clientMsgID"), Collectors.toList())))
            .forEach((sender, ids) -> {
                String r = new JSONArray().put(rec("conversationID", conversationID, "userID", me, "clientMsgIDList", ids)).toString();
                emit(sender, OnAdvancedMsgListener.class, c.getInt("sessionType") == 2 ? l -> l.onRecvGroupReadReceipt(r) : l -> l.onRecvC2CReadReceipt(r));
            });
    }

    static void markConversationMessageAsRead(String conversationID) { read(conversationID, in(conversationID)); }

    static void markMessagesAsReadByMsgID(String conversationID, String clientMsgIDList) {
        read(conversationID, ids(clientMsgIDList).stream().map(id -> find(conversationID, id)).toList());
    }

    static void revokeMessage(String conversationID, String clientMsgID) {
        String me = me();
        check(find(conversationID, clientMsgID).getString("sendID").equals(me), 1002, "not your message");
        long now = System.currentTimeMillis();
        copies.forEach((owner, list) -> list.stream().filter(m -> m.optString("clientMsgID").equals(clientMsgID)).forEach(m -> {
            m.put("contentType", KINDS.indexOf("Revoked") + 1).put("revokerID", me).put("revokeTime", now);
            emit(owner, OnAdvancedMsgListener.class, l -> l.onNewRecvMessageRevoked(clientMsgID));
        }));
    }

    static void deleteMessage(String conversationID, String clientMsgID) {
        var m = find(conversationID, clientMsgID);
        of(me()).remove(m);
        emit(me(), OnAdvancedMsgListener.class, l -> l.onMsgDeleted(m.toString()));
    }

    static void deleteMessageFromLocalStorage(String conversationID, String clientMsgID) { deleteMessage(conversationID, clientMsgID); }

    static void deleteAllMsgFromLocal() { of(me()).clear(); }

    static void deleteAllMsgFromLocalAndSvr() { deleteAllMsgFromLocal(); }

    static void clear(String conversationID) { of(me()).removeAll(in(conversationID)); }

    static void updateMsgSenderInfo(String nickName, String faceURL) {
        String me = me();
        copies.values().forEach(list -> list.stream().filter(m -> m.getString("sendID").equals(me))
            .forEach(m -> m.put("senderNickname", nickName).put("senderFaceURL", faceURL)));
    }
}
