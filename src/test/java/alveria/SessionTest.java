package alveria;

import static alveria.Help.call;
import static alveria.Help.fresh;
import static alveria.Help.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import branovo.OnConversationListener;
import branovo.OnUserListener;

public class SessionTest {
    @Test
    public void startSignInAndOut() {
        List<String> conn = new ArrayList<>();
        List<String> sync = new ArrayList<>();
        LoginMgr m = Help.init(conn);
        Alveria.setConversationListener(record(OnConversationListener.class, sync));
        String a = fresh("a");
        assertEquals("", call(cb -> Alveria.login(cb, "op", a, "tok")).data);
        assertEquals(Alveria.Logged, Alveria.getLoginStatus("op"));
        assertEquals(a, Alveria.getLoginUserID());
        assertEquals("tok", m.getToken());
        assertEquals(List.of("onConnecting", "onConnectSuccess"), conn);
        assertEquals(List.of("onSyncServerStart true", "onSyncServerProgress 100", "onSyncServerFinish true"), sync);
        Alveria.logout(call(cb -> { }), "op");
        assertEquals(Alveria.LogoutStatus, Alveria.getLoginStatus("op"));
        assertEquals(10002, call(cb -> Alveria.logout(cb, "op")).code);
    }

    @Test
    public void mistakesGiveTheirCodes() {
        LoginMgr fresh = Alveria.newLoginMgr();
        Alveria.setUserForSDK(fresh);
        assertFalse(Alveria.initSDK(null, "op", "not json"));
        assertEquals(10001, call(cb -> Alveria.login(cb, "op", fresh("a"), "tok")).code);
        List<String> conn = new ArrayList<>();
        Help.init(conn);
        assertEquals(1001, call(cb -> Alveria.login(cb, "op", fresh("a"), "")).code);
        assertEquals("onUserTokenInvalid token is empty", conn.get(0));
        assertEquals(10002, call(cb -> Alveria.logout(cb, "op")).code);
        assertEquals(10002, call(cb -> Alveria.setAppBadge(cb, "op", 1)).code);
        Help.signIn(fresh("a"));
        assertEquals(1004, call(cb -> Alveria.login(cb, "op", fresh("b"), "tok")).code);
        assertEquals(1001, call(cb -> Alveria.setAppBadge(cb, "op", -1)).code);
        assertEquals(1001, call(cb -> Alveria.updateFcmToken(cb, "op", "", 0)).code);
        Alveria.unInitSDK("op");
        assertEquals(10001, call(cb -> Alveria.login(cb, "op", fresh("a"), "tok")).code);
    }

    @Test
    public void secondLoginKicksTheFirstOffline() {
        String a = fresh("a");
        List<String> conn = new ArrayList<>();
        LoginMgr first = Help.init(conn);
        Alveria.login(call(cb -> { }), "op", a, "tok");
        LoginMgr second = Help.signIn(a);
        assertTrue(conn.contains("onKickedOffline"));
        Alveria.setUserForSDK(first);
        assertEquals(Alveria.LogoutStatus, Alveria.getLoginStatus("op"));
        Alveria.setUserForSDK(second);
        assertEquals(Alveria.Logged, Alveria.getLoginStatus("op"));
    }

    @Test
    public void listenersAndAppState() {
        List<String> conn = new ArrayList<>();
        LoginMgr m = Help.init(conn);
        OnUserListener user = record(OnUserListener.class, new ArrayList<>());
        m.setUserListener(user);
        assertSame(user, m.userListener());
        assertNull(m.signalingListener());
        Alveria.login(call(cb -> { }), "op", fresh("a"), "tok");
        conn.clear();
        assertEquals("", call(cb -> Alveria.networkStatusChanged(cb, "op")).data);
        assertEquals(List.of("onConnecting", "onConnectSuccess"), conn);
        assertEquals("", call(cb -> Alveria.setAppBackgroundStatus(cb, "op", true)).data);
        assertSame(m, Alveria.getUserForSDK());
        assertEquals("not implemented", Alveria.getErrNotImplemented().getMessage());
    }
}
