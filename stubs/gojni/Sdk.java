package gojni;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import alveria.Alveria;
import alveria.LoginMgr;
import branovo.Base;
import branovo.OnAdvancedMsgListener;
import branovo.OnBatchMsgListener;
import branovo.OnConnListener;
import branovo.OnConversationListener;
import branovo.OnCustomBusinessListener;
import branovo.OnFriendshipListener;
import branovo.OnGroupListener;
import branovo.OnMessageKvInfoListener;
import branovo.OnSignalingListener;
import branovo.OnUserListener;

/**
 * Part of the stand-in for libgojni: managers, init, login, listeners and app state. All data
 * lives in memory for the life of the process.
 */
final class Sdk {
    /** An error of a call: onError(code, message) for a callback, else the empty result. */
    static final class Failure extends RuntimeException {
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One manager: one signed-in session. */
    static final class Mgr {
        LoginMgr self;
        JSONObject config;
        String userID = "";
        String token = "";
        long status = Alveria.LogoutStatus;
        final Map<Class<?>, Object> listeners = new HashMap<>();
        boolean background;
        String fcmToken = "";
        long fcmExpireTime;
        int badge;
    }

    private static final Map<Integer, Mgr> mgrs = new LinkedHashMap<>();
    private static int nextRefnum = 1;
    private static LoginMgr current;
    private static Exception errNotImplemented = new Exception("not implemented");

    private Sdk() {}

    static Failure fail(int code, String message) { return new Failure(code, message); }

    static Mgr mgr(LoginMgr m) {
        Mgr x = mgrs.get(m.incRefnum());
        x.self = m;
        return x;
    }

    /** The current manager; an unregistered empty one when none is set. */
    static Mgr cur() { return current == null ? new Mgr() : mgr(current); }

    /** The current manager, made and set when none is. */
    private static Mgr made() {
        if (current == null) {
            current = new LoginMgr();
        }
        return mgr(current);
    }

    /** The user ID of the current manager: 10001 before init, 10002 when not logged in. */
    static String me() {
        Mgr m = cur();
        if (m.config == null) {
            throw fail(10001, "not initialized");
        }
        if (m.status != Alveria.Logged) {
            throw fail(10002, "not logged in");
        }
        return m.userID;
    }

    static String dataDir() {
        Mgr m = cur();
        return m.config == null ? "" : m.config.getString("dataDir");
    }

    /** Gives the event to every logged-in manager of userID that has a listener of that type. */
    static <T> void emit(String userID, Class<T> type, Consumer<T> event) {
        for (Mgr m : new ArrayList<>(mgrs.values())) {
            Object l = m.listeners.get(type);
            if (l != null && m.status == Alveria.Logged && m.userID.equals(userID)) {
                event.accept(type.cast(l));
            }
        }
    }

    private static void conn(Mgr m, Consumer<OnConnListener> event) {
        OnConnListener l = (OnConnListener) m.listeners.get(OnConnListener.class);
        if (l != null) {
            event.accept(l);
        }
    }

    static boolean online(String userID) {
        for (Mgr m : mgrs.values()) {
            if (m.status == Alveria.Logged && m.userID.equals(userID)) {
                return true;
            }
        }
        return false;
    }

    static JSONObject obj(String s) {
        try {
            return new JSONObject(s);
        } catch (JSONException e) {
            throw fail(1001, "not a JSON object: " + s);
        }
    }

    static JSONArray arr(String s) {
        try {
            return new JSONArray(s);
        } catch (JSONException e) {
            throw fail(1001, "not a JSON array: " + s);
        }
    }

    static List<String> ids(String s) {
        List<String> out = new ArrayList<>();
        for (Object o : arr(s)) {
            out.add(o.toString());
        }
        return out;
    }

    /** A field of a JSON object that must be there and not empty, else 1001. */
    static String need(JSONObject o, String key) {
        String v = o.optString(key);
        if (v.isEmpty()) {
            throw fail(1001, key + " is missing");
        }
        return v;
    }

    static int __NewLoginMgr() {
        mgrs.put(nextRefnum, new Mgr());
        return nextRefnum++;
    }

    static LoginMgr newLoginMgr() { return new LoginMgr(); }

    static void setUserForSDK(LoginMgr m) { current = m; }

    static LoginMgr getUserForSDK() { return current; }

    static boolean initSDK(OnConnListener listener, String op, String config) {
        JSONObject c;
        try {
            c = new JSONObject(config);
        } catch (JSONException e) {
            return false;
        }
        if (c.optString("dataDir").isEmpty()) {
            return false;
        }
        new File(c.getString("dataDir")).mkdirs();
        Mgr m = made();
        m.config = c;
        m.listeners.put(OnConnListener.class, listener);
        return true;
    }

    static void unInitSDK(String op) { unInitSDK(cur()); }

    static void unInitSDK(LoginMgr self) { unInitSDK(mgr(self)); }

    private static void unInitSDK(Mgr m) {
        signOut(m);
        m.config = null;
        m.listeners.remove(OnConnListener.class);
    }

    static Object login(Base cb, String op, String userID, String token) {
        Mgr m = cur();
        if (m.config == null) {
            throw fail(10001, "not initialized");
        } else if (userID.isEmpty()) {
            throw fail(1001, "userID is empty");
        } else if (token.isEmpty()) {
            conn(m, l -> l.onUserTokenInvalid("token is empty"));
            throw fail(1001, "token is empty");
        } else if (m.status == Alveria.Logged) {
            throw fail(1004, "already logged in");
        }
        m.status = Alveria.Logging;
        conn(m, OnConnListener::onConnecting);
        boolean first = Users.make(userID);
        for (Mgr other : mgrs.values()) {
            if (other != m && other.status == Alveria.Logged && other.userID.equals(userID)) {
                other.status = Alveria.LogoutStatus;
                conn(other, OnConnListener::onKickedOffline);
            }
        }
        m.userID = userID;
        m.token = token;
        m.status = Alveria.Logged;
        conn(m, OnConnListener::onConnectSuccess);
        OnConversationListener c = (OnConversationListener) m.listeners.get(OnConversationListener.class);
        if (c != null) {
            c.onSyncServerStart(first);
            c.onSyncServerProgress(100);
            c.onSyncServerFinish(first);
        }
        Messages.deliverOffline(m);
        Users.statusChanged(userID);
        return "";
    }

    static Object logout(Base cb, String op) {
        me();
        signOut(cur());
        return "";
    }

    private static void signOut(Mgr m) {
        if (m.status == Alveria.Logged) {
            m.status = Alveria.LogoutStatus;
            Users.statusChanged(m.userID);
        }
    }

    static void exit(LoginMgr self) { signOut(mgr(self)); }

    static long getLoginStatus(String op) { return cur().status; }

    static String getLoginUserID() { return cur().userID; }

    static String getLoginUserID(LoginMgr self) { return mgr(self).userID; }

    static String getToken(LoginMgr self) { return mgr(self).token; }

    static String getSdkVersion() { return "stand-in 1.0"; }

    static void setUserListener(OnUserListener l) { made().listeners.put(OnUserListener.class, l); }

    static void setFriendListener(OnFriendshipListener l) { made().listeners.put(OnFriendshipListener.class, l); }

    static void setAdvancedMsgListener(OnAdvancedMsgListener l) {
        made().listeners.put(OnAdvancedMsgListener.class, l);
    }

    static void setBatchMsgListener(OnBatchMsgListener l) { made().listeners.put(OnBatchMsgListener.class, l); }

    static void setConversationListener(OnConversationListener l) {
        made().listeners.put(OnConversationListener.class, l);
    }

    static void setGroupListener(OnGroupListener l) { made().listeners.put(OnGroupListener.class, l); }

    static void setMessageKvInfoListener(OnMessageKvInfoListener l) {
        made().listeners.put(OnMessageKvInfoListener.class, l);
    }

    static void setCustomBusinessListener(OnCustomBusinessListener l) {
        made().listeners.put(OnCustomBusinessListener.class, l);
    }

    static void setUserListener(LoginMgr self, OnUserListener l) { mgr(self).listeners.put(OnUserListener.class, l); }

    static void setFriendListener(LoginMgr self, OnFriendshipListener l) {
        mgr(self).listeners.put(OnFriendshipListener.class, l);
    }

    static void setAdvancedMsgListener(LoginMgr self, OnAdvancedMsgListener l) {
        mgr(self).listeners.put(OnAdvancedMsgListener.class, l);
    }

    static void setBatchMsgListener(LoginMgr self, OnBatchMsgListener l) {
        mgr(self).listeners.put(OnBatchMsgListener.class, l);
    }

    static void setConversationListener(LoginMgr self, OnConversationListener l) {
        mgr(self).listeners.put(OnConversationListener.class, l);
    }

    static void setGroupListener(LoginMgr self, OnGroupListener l) {
        mgr(self).listeners.put(OnGroupListener.class, l);
    }

    static void setMessageKvInfoListener(LoginMgr self, OnMessageKvInfoListener l) {
        mgr(self).listeners.put(OnMessageKvInfoListener.class, l);
    }

    static void setCustomBusinessListener(LoginMgr self, OnCustomBusinessListener l) {
        mgr(self).listeners.put(OnCustomBusinessListener.class, l);
    }

    static OnUserListener userListener(LoginMgr self) {
        return (OnUserListener) mgr(self).listeners.get(OnUserListener.class);
    }

    static OnFriendshipListener friendListener(LoginMgr self) {
        return (OnFriendshipListener) mgr(self).listeners.get(OnFriendshipListener.class);
    }

    static OnAdvancedMsgListener advancedMsgListener(LoginMgr self) {
        return (OnAdvancedMsgListener) mgr(self).listeners.get(OnAdvancedMsgListener.class);
    }

    static OnBatchMsgListener batchMsgListener(LoginMgr self) {
        return (OnBatchMsgListener) mgr(self).listeners.get(OnBatchMsgListener.class);
    }

    static OnConversationListener conversationListener(LoginMgr self) {
        return (OnConversationListener) mgr(self).listeners.get(OnConversationListener.class);
    }

    static OnGroupListener groupListener(LoginMgr self) {
        return (OnGroupListener) mgr(self).listeners.get(OnGroupListener.class);
    }

    static OnMessageKvInfoListener msgKvListener(LoginMgr self) {
        return (OnMessageKvInfoListener) mgr(self).listeners.get(OnMessageKvInfoListener.class);
    }

    static OnCustomBusinessListener businessListener(LoginMgr self) {
        return (OnCustomBusinessListener) mgr(self).listeners.get(OnCustomBusinessListener.class);
    }

    static OnSignalingListener signalingListener(LoginMgr self) {
        return (OnSignalingListener) mgr(self).listeners.get(OnSignalingListener.class);
    }

    static Object networkStatusChanged(Base cb, String op) {
        me();
        conn(cur(), OnConnListener::onConnecting);
        conn(cur(), OnConnListener::onConnectSuccess);
        return "";
    }

    static Object setAppBackgroundStatus(Base cb, String op, boolean isBackground) {
        me();
        cur().background = isBackground;
        return "";
    }

    static Object updateFcmToken(Base cb, String op, String fcmToken, long expireTime) {
        me();
        if (fcmToken.isEmpty()) {
            throw fail(1001, "fcmToken is empty");
        }
        cur().fcmToken = fcmToken;
        cur().fcmExpireTime = expireTime;
        return "";
    }

    static Object setAppBadge(Base cb, String op, int appUnreadCount) {
        me();
        if (appUnreadCount < 0) {
            throw fail(1001, "appUnreadCount is below 0");
        }
        cur().badge = appUnreadCount;
        return "";
    }

    static void setErrNotImplemented(Exception v) { errNotImplemented = v; }

    static Exception getErrNotImplemented() { return errNotImplemented; }
}
