/*
 * Drives Alveria end to end as an app would. Each test signs in several users with fresh IDs, each
 * with its own LoginMgr. It switches between them with setUserForSDK and checks data, error codes
 * and the names of listener events that recording proxies collect. A Result is read as soon as its
 * call returns, so the tests count on callbacks firing before the call returns. Fresh IDs keep
 * tests apart, although they share one data directory.
 */
package alveria;

import static org.junit.Assert.*;

import java.lang.reflect.Proxy;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import branovo.OnAdvancedMsgListener;
import branovo.OnConnListener;
import branovo.OnUserListener;
import branovo.SendMsgCallBack;
import branovo.UploadFileCallback;
import branovo.UploadLogProgress;

/** Each job through Alveria and LoginMgr as an app calls them, with fresh user IDs. */
public class AlveriaTest {
    /**
     * Holds one call's outcome: code stays 0 on success, and data holds either the success payload
     * or the error message. Progress is ignored. Use one Result per call, since a later onSuccess
     * does not reset code.
     */
    static final class Result implements SendMsgCallBack {
        int code;
        String data;

        public void onError(int errCode, String errMsg) {
            code = errCode;
            data = errMsg;
        }

        public void onSuccess(String data) {
            this.data = data;
        }

        public void onProgress(long progress) {}

        /**
         * Parses data as a JSON array of objects and joins each object's value for key with
         * commas, in array order. For example, [{"userID":"b1"},{"userID":"c2"}] gives "b1,c2". A
         * missing key shows as "null", and data that is not an array throws.
         */
        String each(String key) {
            return String.join(",", new JSONArray(data).toList().stream().map(o -> String.valueOf(((Map<?, ?>) o).get(key))).toList());
        }
    }

    /**
     * The nanoTime suffix makes each ID unique within and across runs.
     */
    private static String fresh(String prefix) {
        return prefix + System.nanoTime();
    }

    /**
     * For example, list("b", "nobody") gives ["b","nobody"], the form the SDK's ID-list arguments
     * take.
     */
    private static String list(String... items) {
        return new JSONArray(items).toString();
    }

    /**
     * Runs one SDK call against a new Result. Used as call(cb -> { }), it just yields a Result to
     * pass as the callback of a call whose outcome is not checked.
     */
    private static Result call(Consumer<Result> c) {
        Result r = new Result();
        c.accept(r);
        return r;
    }

    /** A listener that records the name of each event. */
    private static <T> T record(Class<T> type, List<String> events) {
        // Returning null suits the void methods of the recorded listener interfaces.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, args) -> {
            events.add(m.getName());
            return null;
        }));
    }

    /**
     * The new manager is made current before initSDK and login so that both apply to it.
     * Connection events go to conn, and the login outcome is not checked. The manager stays
     * current for the calls that follow.
     */
    private static LoginMgr signIn(String userID, List<String> conn) {
        LoginMgr m = Alveria.newLoginMgr();
        Alveria.setUserForSDK(m);
        Alveria.initSDK(record(OnConnListener.class, conn), "op", "{\"dataDir\":\"" + System.getProperty("java.io.tmpdir") + "/alveria-test\"}");
        Alveria.login(new Result(), "op", userID, "token");
        return m;
    }

    private static LoginMgr signIn(String userID) {
        return signIn(userID, new ArrayList<>());
    }

    /**
     * Takes the url field from the call's success JSON and turns that file: URI into a path, so
     * the test can read what was stored. The call must succeed with a url field, or the JSON
     * parsing throws.
     */
    private static Path stored(Consumer<Result> c) {
        return Path.of(URI.create(new JSONObject(call(c).data).getString("url")));
    }

    /**
     * Sends with false as the last argument. Passing true instead gives the receiver
     * onRecvOnlineOnlyMessage, as sendReceiveReadAndOffline checks.
     */
    private static Result send(String message, String recvID, String groupID) {
        return call(cb -> Alveria.sendMessage(cb, "op", message, recvID, groupID, "", false));
    }

    @Test
    public void startSignInAndOut() {
        List<String> conn = new ArrayList<>();
        String a = fresh("a");
        LoginMgr m = signIn(a, conn);
        // One assert covers both the manager's user ID and the login status the SDK reports.
        assertEquals(a + " 3", m.getLoginUserID() + " " + Alveria.getLoginStatus("op"));
        // A negative badge count must fail; only the error code is checked.
        assertEquals(1001, call(cb -> Alveria.setAppBadge(cb, "op", -1)).code);
        // Signing the same user in through a second manager kicks the first, so the first
        // manager's conn list ends with onKickedOffline. This sign-in gets its own unseen list.
        signIn(a);
        assertEquals("[onConnecting, onConnectSuccess, onKickedOffline]", conn.toString());
        // The second manager is still current, and its logout succeeds with empty data.
        assertEquals("", call(cb -> Alveria.logout(cb, "op")).data);
        Alveria.setUserForSDK(m);
        // The kicked manager no longer counts as logged in, so its logout fails.
        assertEquals(10002, call(cb -> Alveria.logout(cb, "op")).code);
    }

    @Test
    public void usersStatusCommandsFilesAndLogs() throws Exception {
        String b = fresh("b");
        LoginMgr mb = signIn(b);
        List<String> events = new ArrayList<>();
        // a's manager stays current after this, and its user events go to events.
        signIn(fresh("a")).setUserListener(record(OnUserListener.class, events));
        // Unknown IDs are left out: asking for b and "nobody" yields only b.
        assertEquals(b, call(cb -> Alveria.getUsersInfo(cb, "op", list(b, "nobody"))).each("userID"));
        Alveria.subscribeUsersStatus(call(cb -> { }), "op", list(b));
        // b's exit reaches a as onUserStatusChanged, because a subscribed to b above.
        mb.exit();
        Alveria.addUserCommand(call(cb -> { }), "op", 1, "x", "v1");
        // Adding the same type and key again reports an update, not a second add.
        Alveria.addUserCommand(call(cb -> { }), "op", 1, "x", "v2");
        assertEquals("[onUserStatusChanged, onUserCommandAdd, onUserCommandUpdate]", events.toString());
        // The content is fresh on every run, so the file differs each time.
        Path file = Files.writeString(Files.createTempFile("up", ".txt"), fresh("content"));
        // Upload events go into the same events list, but only after it was asserted, so they
        // cannot disturb that check.
        Path upload = stored(cb -> Alveria.uploadFile(cb, "op", "{\"filePath\":\"" + file + "\"}", record(UploadFileCallback.class, events)));
        assertEquals(Files.readString(file), Files.readString(upload));
        Path logs = stored(cb -> Alveria.uploadLogs(cb, "op", 1, "head", record(UploadLogProgress.class, events)));
        // With 1 as the line argument, the stored log holds the "head" header and then one log
        // line: the record of this uploadLogs call.
        assertTrue(Files.readString(logs).matches("head\n\\d+ uploadLogs\n"));
    }

    @Test
    public void friendsBlacklistAndGroups() {
        String a = fresh("a");
        String b = fresh("b");
        String c = fresh("c");
        String g = fresh("g");
        LoginMgr mb = signIn(b);
        LoginMgr mc = signIn(c);
        LoginMgr ma = signIn(a);
        Alveria.addFriend(call(cb -> { }), "op", "{\"userID\":\"" + b + "\"}");
        // needVerification 1 turns c's joinGroup below into an application that a must accept.
        Alveria.createGroup(call(cb -> { }), "op", "{\"groupID\":\"" + g + "\",\"memberUserIDList\":[\"" + b + "\"],\"needVerification\":1}");
        Alveria.setUserForSDK(mb);
        Alveria.acceptFriendApplication(call(cb -> { }), "op", a);
        // After b accepts, b's friend list holds exactly a.
        assertEquals(a, call(cb -> Alveria.getFriendList(cb, "op")).each("userID"));
        // b blacklists a, which is why a's later send to b fails.
        Alveria.addBlack(call(cb -> { }), "op", a, "");
        Alveria.setUserForSDK(mc);
        Alveria.joinGroup(call(cb -> { }), "op", g, "hi", 3, "");
        Alveria.setUserForSDK(ma);
        assertEquals(1002, send(Alveria.createTextMessage("hi", ""), b, "").code);
        Alveria.acceptGroupApplication(call(cb -> { }), "op", g, c, "ok");
        // c is muted for 60 seconds, so c's group message below fails with the same code as the
        // blacklisted send.
        Alveria.changeGroupMemberMute(call(cb -> { }), "op", g, c, 60);
        Alveria.transferGroupOwner(call(cb -> { }), "op", g, b);
        // Ownership moves to b before a quits, so the members left are b and then c.
        Alveria.quitGroup(call(cb -> { }), "op", g);
        Alveria.setUserForSDK(mc);
        assertEquals(1002, send(Alveria.createTextMessage("hi", ""), "", g).code);
        Alveria.setUserForSDK(mb);
        assertEquals("", call(cb -> Alveria.removeBlack(cb, "op", a)).data);
        Result members = call(cb -> Alveria.getGroupMemberList(cb, "op", g, 0, 0, 5));
        assertEquals(b + "," + c + " 3,1", members.each("userID") + " " + members.each("roleLevel"));
        Alveria.dismissGroup(call(cb -> { }), "op", g);
        // A dismissed group can still be fetched; only its status field changes.
        assertEquals("2", call(cb -> Alveria.getSpecifiedGroupsInfo(cb, "op", list(g))).each("status"));
    }

    @Test
    public void sendReceiveReadAndOffline() throws Exception {
        String a = fresh("a");
        String b = fresh("b");
        List<String> events = new ArrayList<>();
        LoginMgr mb = signIn(b);
        mb.setAdvancedMsgListener(record(OnAdvancedMsgListener.class, events));
        // Both users' message events go into one list, so events shows their combined order.
        signIn(a).setAdvancedMsgListener(record(OnAdvancedMsgListener.class, events));
        Path image = Files.write(Files.createTempFile("image", ".png"), new byte[] {1, 2, 3});
        // Sending an image message stores the file, and the success data's imageURL points at the
        // stored bytes.
        String url = new JSONObject(send(Alveria.createImageMessageFromFullPath(image.toString(), ""), b, "").data).getString("imageURL");
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(Path.of(URI.create(url))));
        // b is online, so this online-only send reaches b as onRecvOnlineOnlyMessage.
        Alveria.sendMessage(call(cb -> { }), "op", Alveria.createTextMessage("now", ""), b, "", "", true);
        mb.exit();
        // b has exited, so "hello" is delivered as onRecvOfflineNewMessage when b logs in again
        // with the same manager.
        send(Alveria.createTextMessage("hello", ""), b, "");
        Alveria.setUserForSDK(mb);
        Alveria.login(call(cb -> { }), "op", b, "tok");
        assertEquals("2", call(cb -> Alveria.getTotalUnreadMsgCount(cb, "op")).data);
        // The ID is built from b's side with a as the source, the same conversation a's sends
        // landed in. Marking it read sends a the onRecvC2CReadReceipt and brings the unread total
        // to 0.
        Alveria.markConversationMessageAsRead(call(cb -> { }), "op", Alveria.getConversationIDBySessionType(a, "1", 1));
        assertEquals("0", call(cb -> Alveria.getTotalUnreadMsgCount(cb, "op")).data);
        assertEquals("[onRecvNewMessage, onRecvOnlineOnlyMessage, onRecvOfflineNewMessage, onRecvC2CReadReceipt]", events.toString());
    }

    @Test
    public void historySearchRevokeDeleteGroupAtAndConversations() {
        String b = fresh("b");
        String g = fresh("g");
        List<String> events = new ArrayList<>();
        LoginMgr mb = signIn(b);
        mb.setAdvancedMsgListener(record(OnAdvancedMsgListener.class, events));
        signIn(fresh("a"));
        Alveria.createGroup(call(cb -> { }), "op", "{\"groupID\":\"" + g + "\",\"memberUserIDList\":" + list(b) + "}");
        List<String> ids = new ArrayList<>();
        for (String text : List.of("one", "two", "hello three")) {
            // Each text @-mentions b. The clientMsgIDs are collected in send order for the revoke,
            // history, search and delete steps.
            ids.add(new JSONObject(send(Alveria.createTextAtMessage(text, list(b), "", "", ""), "", g).data).getString("clientMsgID"));
        }
        // Revoking the first message reaches b as onNewRecvMessageRevoked.
        Alveria.revokeMessage(call(cb -> { }), "op", "group_" + g, ids.get(0));
        String ab = Alveria.getConversationIDBySessionType(b, "1", 1);
        // Opening the single chat creates it for a, and pinning puts it ahead of the group
        // conversation even though the group has newer messages.
        Alveria.getOneConversation(call(cb -> { }), "op", 1, b);
        Alveria.pinConversation(call(cb -> { }), "op", ab, true);
        assertEquals(ab + ",group_" + g, call(cb -> Alveria.getAllConversationList(cb, "op")).each("conversationID"));
        Alveria.setUserForSDK(mb);
        // b may not revoke a message that a sent.
        assertEquals(1002, call(cb -> Alveria.revokeMessage(cb, "op", "group_" + g, ids.get(1))).code);
        String options = "{\"conversationID\":\"group_" + g + "\",\"count\":2,\"startClientMsgID\":\"" + ids.get(2) + "\"}";
        String page = call(cb -> Alveria.getAdvancedHistoryMessageList(cb, "op", options)).data;
        // Paging back two from the third message gives the second message and the revoked first
        // one. isEnd is true because nothing older remains.
        assertTrue(page.contains("\"contentType\":16") && page.contains(ids.get(1)) && page.endsWith("\"isEnd\":true}"));
        String found = call(cb -> Alveria.searchLocalMessages(cb, "op", "{\"keywordList\":[\"hello\"]}")).data;
        // Only the third text contains "hello".
        assertTrue(found.contains(ids.get(2)) && found.endsWith("\"totalCount\":1}"));
        Alveria.deleteMessage(call(cb -> { }), "op", "group_" + g, ids.get(2));
        // b has exactly one conversation, the group, so one groupAtType value comes back. The
        // value is still set after the delete.
        assertEquals("1", call(cb -> Alveria.getAllConversationList(cb, "op")).each("groupAtType"));
        // The three new messages, then the revoke, then the deletion, in that order.
        assertEquals("[onRecvNewMessage, onRecvNewMessage, onRecvNewMessage, onNewRecvMessageRevoked, onMsgDeleted]", events.toString());
    }
}
