package alveria;

import static alveria.Help.call;
import static alveria.Help.fresh;
import static alveria.Help.list;
import static alveria.Help.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import branovo.OnGroupListener;

public class SocialTest {
    private static String userIDs(Help.Result r) {
        List<String> out = new ArrayList<>();
        r.arr().forEach(o -> out.add(((org.json.JSONObject) o).getString("userID")));
        return String.join(",", out);
    }

    @Test
    public void friendsAskAcceptPinAndPage() {
        String a = fresh("a");
        String b = fresh("b");
        String c = fresh("c");
        LoginMgr mb = Help.signIn(b);
        LoginMgr mc = Help.signIn(c);
        Help.signIn(a);
        Alveria.addFriend(call(cb -> { }), "op", "{\"userID\":\"" + b + "\"}");
        Alveria.addFriend(call(cb -> { }), "op", "{\"userID\":\"" + c + "\"}");
        Alveria.setUserForSDK(mb);
        assertEquals(1, call(cb -> Alveria.getFriendApplicationListAsRecipient(cb, "op")).arr().length());
        Alveria.acceptFriendApplication(call(cb -> { }), "op", a);
        assertEquals(1003, call(cb -> Alveria.acceptFriendApplication(cb, "op", a)).code);
        Alveria.setUserForSDK(mc);
        Alveria.acceptFriendApplication(call(cb -> { }), "op", a);
        Alveria.setUserForSDK(mb);
        assertEquals(1004, call(cb -> Alveria.addFriend(cb, "op", "{\"userID\":\"" + a + "\"}")).code);
        Help.signIn(a);
        Alveria.pinFriends(call(cb -> { }), "op", list(c));
        assertEquals(c + "," + b, userIDs(call(cb -> Alveria.getFriendList(cb, "op"))));
        assertEquals(b, userIDs(call(cb -> Alveria.getFriendListPage(cb, "op", 1, 5))));
        assertEquals(b, userIDs(call(cb -> Alveria.searchFriends(cb, "op", "{\"keywordList\":[\"" + b + "\"]}"))));
        assertEquals(1001, call(cb -> Alveria.addFriend(cb, "op", "{\"userID\":\"" + a + "\"}")).code);
    }

    @Test
    public void refusedAndBlackedGiveNoFriendship() {
        String a = fresh("a");
        String b = fresh("b");
        LoginMgr mb = Help.signIn(b);
        LoginMgr ma = Help.signIn(a);
        Alveria.addFriend(call(cb -> { }), "op", "{\"userID\":\"" + b + "\"}");
        Alveria.setUserForSDK(mb);
        Alveria.refuseFriendApplication(call(cb -> { }), "op", a);
        Alveria.addBlack(call(cb -> { }), "op", a, "");
        assertEquals(a, userIDs(call(cb -> Alveria.getBlackList(cb, "op"))));
        Alveria.setUserForSDK(ma);
        assertEquals(0, call(cb -> Alveria.checkFriend(cb, "op", list(b))).arr().getJSONObject(0).getInt("result"));
        assertEquals(1002, call(cb -> Alveria.addFriend(cb, "op", "{\"userID\":\"" + b + "\"}")).code);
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
        LoginMgr mb = Help.signIn(b);
        List<String> cEvents = new ArrayList<>();
        LoginMgr mc = Help.signIn(c);
        mc.setGroupListener(record(OnGroupListener.class, cEvents));
        LoginMgr ma = Help.signIn(a);
        Alveria.createGroup(call(cb -> { }), "op", "{\"groupID\":\"" + g + "\",\"groupName\":\"team\",\"memberUserIDList\":[\"" + b + "\"],\"needVerification\":1}");
        Alveria.setUserForSDK(mc);
        Alveria.joinGroup(call(cb -> { }), "op", g, "hi", 3, "");
        assertEquals("false", call(cb -> Alveria.isJoinGroup(cb, "op", g)).data);
        Alveria.setUserForSDK(mb);
        assertEquals(1002, call(cb -> Alveria.acceptGroupApplication(cb, "op", g, c, "")).code);
        Alveria.setUserForSDK(ma);
        Alveria.acceptGroupApplication(call(cb -> { }), "op", g, c, "ok");
        assertTrue(cEvents.contains("onGroupApplicationAccepted " + call(cb -> Alveria.getGroupApplicationListAsRecipient(cb, "op")).arr().getJSONObject(0)));
        Alveria.setGroupMemberRoleLevel(call(cb -> { }), "op", g, b, 2);
        assertEquals(b + "," + c, userIDs(call(cb -> Alveria.getGroupMemberList(cb, "op", g, 0, 1, 5))));
        assertEquals(b, userIDs(call(cb -> Alveria.getGroupMemberList(cb, "op", g, 2, 0, 5))));
        Alveria.setUserForSDK(mb);
        Alveria.changeGroupMemberMute(call(cb -> { }), "op", g, c, 60);
        assertEquals(1002, call(cb -> Alveria.kickGroupMember(cb, "op", g, "", list(a))).code);
        Alveria.setUserForSDK(ma);
        assertEquals(1002, call(cb -> Alveria.quitGroup(cb, "op", g)).code);
        Alveria.transferGroupOwner(call(cb -> { }), "op", g, b);
        Alveria.quitGroup(call(cb -> { }), "op", g);
        Alveria.setUserForSDK(mb);
        assertEquals(b, userIDs(call(cb -> Alveria.getGroupMemberOwnerAndAdmin(cb, "op", g))));
        Alveria.dismissGroup(call(cb -> { }), "op", g);
        assertEquals(2, call(cb -> Alveria.getSpecifiedGroupsInfo(cb, "op", list(g))).arr().getJSONObject(0).getInt("status"));
        assertTrue(cEvents.get(cEvents.size() - 1).startsWith("onGroupDismissed"));
    }

    @Test
    public void openGroupAndJoinTimeFilter() throws Exception {
        String a = fresh("a");
        String b = fresh("b");
        LoginMgr mb = Help.signIn(b);
        LoginMgr ma = Help.signIn(a);
        String g = call(cb -> Alveria.createGroup(cb, "op", "{\"groupName\":\"open\"}")).obj().getString("groupID");
        Thread.sleep(5);
        long joined = System.currentTimeMillis();
        Alveria.setUserForSDK(mb);
        Alveria.joinGroup(call(cb -> { }), "op", g, "", 2, "");
        assertEquals(b, userIDs(call(cb -> Alveria.getGroupMemberListByJoinTimeFilter(cb, "op", g, 0, 5, joined, 0, ""))));
        assertEquals(a, userIDs(call(cb -> Alveria.getGroupMemberListByJoinTimeFilter(cb, "op", g, 0, 5, 0, joined - 1, ""))));
        Alveria.setUserForSDK(ma);
        Alveria.setGroupMemberNickname(call(cb -> { }), "op", g, b, "bee");
        assertEquals(b, userIDs(call(cb -> Alveria.searchGroupMembers(cb, "op", "{\"groupID\":\"" + g + "\",\"keywordList\":[\"bee\"]}"))));
    }
}
