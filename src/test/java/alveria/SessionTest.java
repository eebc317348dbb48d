package alveria;

import static alveria.Help.*;
import static org.junit.Assert.*;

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
        LoginMgr m = init(conn);
        Alveria.setConversationListener(record(OnConversationListener.class, sync));
        String a = fresh("a");
        assertEquals("", call(cb -> Alveria.login(cb, "op", a, "tok")).data);
        assertEquals(Alveria.Logged, Alveria.getLoginStatus("op"));
        assertEquals(a + " tok", Alveria.getLoginUserID() + " " + m.getToken());
        assertEquals(List.of("onConnecting", "onConnectSuccess"), conn);
        assertEquals(List.of("onSyncServerStart true", "onSyncServerProgress 100", "onSyncServerFinish true"), sync);
        Alveria.logout(call(cb -> { }), "op");
        assertEquals(Alveria.LogoutStatus, Alveria.getLoginStatus("op"));
        assertEquals(10002, call(cb -> Alveria.logout(cb, "op")).code);
    }

    @Test
    public void mistakesGiveTheirCodes() {
        Alveria.setUserForSDK(Alveria.newLoginMgr());
        assertFalse(Alveria.initSDK(null, "op", "not json"));
        assertEquals(10001, call(cb -> Alveria.login(cb, "op", fresh("a"), "tok")).code);
        List<String> conn = new ArrayList<>();
        init(conn);
        assertEquals(1001, call(cb -> Alveria.login(cb, "op", fresh("a"), "")).code);
        assertEquals("onUserTokenInvalid token is empty", conn.get(0));
        assertEquals(10002, call(cb -> Alveria.setAppBadge(cb, "op", 1)).code);
        signIn(fresh("a"));
        assertEquals(1004, call(cb -> Alveria.login(cb, "op", fresh("b"), "tok")).code);
        assertEquals(1001, call(cb -> Alveria.setAppBadge(cb, "op", -1)).code);
        Alveria.unInitSDK("op");
        assertEquals(10001, call(cb -> Alveria.login(cb, "op", fresh("a"), "tok")).code);
    }

    @Test
    public void secondLoginKicksTheFirstOffline() {
        String a = fresh("a");
        List<String> conn = new ArrayList<>();
        LoginMgr first = init(conn);
        Alveria.login(call(cb -> { }), "op", a, "tok");
        signIn(a);
        assertTrue(conn.contains("onKickedOffline"));
        Alveria.setUserForSDK(first);
        assertEquals(Alveria.LogoutStatus, Alveria.getLoginStatus("op"));
    }

    @Test
    public void listenersAndAppState() {
        List<String> conn = new ArrayList<>();
        LoginMgr m = init(conn);
        OnUserListener user = record(OnUserListener.class, new ArrayList<>());
        m.setUserListener(user);
        assertSame(user, m.userListener());
        assertNull(m.signalingListener());
        Alveria.login(call(cb -> { }), "op", fresh("a"), "tok");
        conn.clear();
        Alveria.networkStatusChanged(call(cb -> { }), "op");
        assertEquals(List.of("onConnecting", "onConnectSuccess"), conn);
        assertEquals("", call(cb -> Alveria.updateFcmToken(cb, "op", "fcm", 0)).data);
        assertEquals(1001, call(cb -> Alveria.updateFcmToken(cb, "op", "", 0)).code);
    }
}
