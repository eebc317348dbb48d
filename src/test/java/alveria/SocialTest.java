package alveria;

import static alveria.Help.*;
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import branovo.OnGroupListener;

public class SocialTest {
    private static String user(String userID) {
        return "{\"userID\":\"" + userID + "\"}";
    }

    @Test
    public void friendsAskAcceptPinAndPage() {
        String a = fresh("a");
        String b = fresh("b");
        String c = fresh("c");
        LoginMgr mb = signIn(b);
        LoginMgr mc = signIn(c);
        signIn(a);
        Alveria.addFriend(call(cb -> { }), "op", user(b));
        Alveria.addFriend(call(cb -> { }), "op", user(c));
        Alveria.setUserForSDK(mb);
        assertEquals(a, call(cb -> Alveria.getFriendApplicationListAsRecipient(cb, "op")).each("fromUserID"));
        Alveria.acceptFriendApplication(call(cb -> { }), "op", a);
        assertEquals(1003, call(cb -> Alveria.acceptFriendApplication(cb, "op", a)).code);
        assertEquals(1004, call(cb -> Alveria.addFriend(cb, "op", user(a))).code);
        Alveria.setUserForSDK(mc);
        Alveria.acceptFriendApplication(call(cb -> { }), "op", a);
        signIn(a);
        Alveria.pinFriends(call(cb -> { }), "op", list(c));
        assertEquals(c + "," + b, call(cb -> Alveria.getFriendList(cb, "op")).each("userID"));
        assertEquals(b, call(cb -> Alveria.getFriendListPage(cb, "op", 1, 5)).each("userID"));
        assertEquals(b, call(cb -> Alveria.searchFriends(cb, "op", "{\"keywordList\":[\"" + b + "\"]}")).each("userID"));
        assertEquals(1001, call(cb -> Alveria.addFriend(cb, "op", user(a))).code);
    }

    @Test
    public void refusedAndBlackedGiveNoFriendship() {
        String a = fresh("a");
        String b = fresh("b");
        LoginMgr mb = signIn(b);
        LoginMgr ma = signIn(a);
        Alveria.addFriend(call(cb -> { }), "op", user(b));
        Alveria.setUserForSDK(mb);
        Alveria.refuseFriendApplication(call(cb -> { }), "op", a);
        Alveria.addBlack(call(cb -> { }), "op", a, "");
        assertEquals(a, call(cb -> Alveria.getBlackList(cb, "op")).each("userID"));
        Alveria.setUserForSDK(ma);
        assertEquals("0", call(cb -> Alveria.checkFriend(cb, "op", list(b))).each("result"));
        assertEquals(1002, call(cb -> Alveria.addFriend(cb, "op", user(b))).code);
        Alveria.setUserForSDK(mb);
        Alveria.removeBlack(call(cb -> { }), "op", a);
        assertEquals(1003, call(cb -> Alveria.removeBlack(cb, "op", a)).code);
    }

    @Test
    public void groupWithVerificationRolesAndTransfer() {
        String a = fresh("a");
        String b = fresh("b");
        String c = fresh("c");
        String g = fresh("g");
        LoginMgr mb = signIn(b);
        List<String> events = new ArrayList<>();
        LoginMgr mc = signIn(c);
        mc.setGroupListener(record(OnGroupListener.class, events));
        LoginMgr ma = signIn(a);
        Alveria.createGroup(call(cb -> { }), "op", "{\"groupID\":\"" + g + "\",\"memberUserIDList\":[\"" + b + "\"],\"needVerification\":1}");
        Alveria.setUserForSDK(mc);
        Alveria.joinGroup(call(cb -> { }), "op", g, "hi", 3, "");
        assertEquals("false", call(cb -> Alveria.isJoinGroup(cb, "op", g)).data);
        Alveria.setUserForSDK(mb);
        assertEquals(1002, call(cb -> Alveria.acceptGroupApplication(cb, "op", g, c, "")).code);
        Alveria.setUserForSDK(ma);
        Alveria.acceptGroupApplication(call(cb -> { }), "op", g, c, "ok");
        assertTrue(events.toString().contains("onGroupApplicationAccepted"));
        Alveria.setGroupMemberRoleLevel(call(cb -> { }), "op", g, b, 2);
        assertEquals(b + "," + c, call(cb -> Alveria.getGroupMemberList(cb, "op", g, 0, 1, 5)).each("userID"));
        assertEquals(b, call(cb -> Alveria.getGroupMemberList(cb, "op", g, 2, 0, 5)).each("userID"));
        Alveria.setUserForSDK(mb);
        Alveria.changeGroupMemberMute(call(cb -> { }), "op", g, c, 60);
        assertEquals(1002, call(cb -> Alveria.kickGroupMember(cb, "op", g, "", list(a))).code);
        Alveria.setUserForSDK(ma);
        assertEquals(1002, call(cb -> Alveria.quitGroup(cb, "op", g)).code);
        Alveria.transferGroupOwner(call(cb -> { }), "op", g, b);
        Alveria.quitGroup(call(cb -> { }), "op", g);
        Alveria.setUserForSDK(mb);
        assertEquals(b, call(cb -> Alveria.getGroupMemberOwnerAndAdmin(cb, "op", g)).each("userID"));
        Alveria.dismissGroup(call(cb -> { }), "op", g);
        assertEquals("2", call(cb -> Alveria.getSpecifiedGroupsInfo(cb, "op", list(g))).each("status"));
        assertTrue(events.get(events.size() - 1).startsWith("onGroupDismissed"));
    }

    @Test
    public void openGroupAndJoinTimeFilter() throws Exception {
        String a = fresh("a");
        String b = fresh("b");
        LoginMgr mb = signIn(b);
        LoginMgr ma = signIn(a);
        String g = call(cb -> Alveria.createGroup(cb, "op", "{}")).obj().getString("groupID");
        Thread.sleep(5);
        long joined = System.currentTimeMillis();
        Alveria.setUserForSDK(mb);
        Alveria.joinGroup(call(cb -> { }), "op", g, "", 2, "");
        assertEquals(b, call(cb -> Alveria.getGroupMemberListByJoinTimeFilter(cb, "op", g, 0, 5, joined, 0, "")).each("userID"));
        assertEquals(a, call(cb -> Alveria.getGroupMemberListByJoinTimeFilter(cb, "op", g, 0, 5, 0, joined - 1, "")).each("userID"));
        Alveria.setUserForSDK(ma);
        Alveria.setGroupMemberNickname(call(cb -> { }), "op", g, b, "bee");
        assertEquals(b, call(cb -> Alveria.searchGroupMembers(cb, "op", "{\"groupID\":\"" + g + "\",\"keywordList\":[\"bee\"]}")).each("userID"));
    }
}
