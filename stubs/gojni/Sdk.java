/*
 * Keeps each manager in a static map keyed by the number __NewLoginMgr hands out, and cur and made
 * pick the one set by setUserForSDK, so a LoginMgr must be registered before its state can be
 * read. Most calls first go through me, which throws Failure 10001 before initSDK and 10002 when
 * not logged in. login moves status from Logging to Logged and kicks any other logged-in manager
 * of the same user, then calls Messages.deliver and Users.statusChanged. emit hands listener
 * events only to logged-in managers of the given user.
 */
package gojni;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import alveria.Alveria;
import alveria.LoginMgr;
import branovo.OnConnListener;
import branovo.OnConversationListener;

/**
 * Part of the stand-in for libgojni: managers, init, login, listeners and app state, and the
 * helpers the other parts share. All data lives in memory for the life of the process.
 */
final class Sdk {
    /** An error of a call: onError for a callback, else the empty result. */
    static final class Failure extends RuntimeException {
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One manager: one signed-in session. */
    static final class Mgr {
        JSONObject config;
        String userID = "";
        String token = "";
        long status = Alveria.LogoutStatus;
        final Map<Class<?>, Object> listeners = new HashMap<>();
        final Map<String, Object> appState = new HashMap<>();
    }

    private static final Map<Integer, Mgr> mgrs = new LinkedHashMap<>();
    private static LoginMgr current;
    private static Exception errNotImplemented = new Exception("not implemented");

    private Sdk() {}

    static Failure fail(int code, String message) { return new Failure(code, message); }

    static void check(boolean ok, int code, String message) {
        if (!ok) {
            throw fail(code, message);
        }
    }

    static JSONObject rec(Object... pairs) {
        var r = new JSONObject();
        for (int i = 0; i < pairs.length; i += 2) {
            r.put((String) pairs[i], pairs[i + 1]);
        }
        return r;
    }

    static Mgr mgr(LoginMgr m) { return mgrs.get(m.incRefnum()); }

    /** The current manager; an empty unregistered one when none is set. */
    static Mgr cur() { return current == null ? new Mgr() : mgr(current); }

    /** The current manager, made and set when none is. */
    static Mgr made() {
        current = current == null ? new LoginMgr() : current;
        return mgr(current);
    }

    /** The current manager's user: 10001 before init, 10002 when not logged in. */
    static String me() {
        check(cur().config != null, 10001, "not initialized");
        check(cur().status == Alveria.Logged, 10002, "not logged in");
        return cur().userID;
    }

    static String dataDir() { return cur().config == null ? "" : cur().config.getString("dataDir"); }

    /** Gives the event to every logged-in manager of the user with that listener. */
    static <T> void emit(String userID, Class<T> type, Consumer<T> event) {
        for (Mgr m : new ArrayList<>(mgrs.values())) {
            if (m.listeners.get(type) != null && m.status == Alveria.Logged && m.userID.equals(userID)) {
                event.accept(type.cast(m.listeners.get(type)));
            }
        }
    }

    static <T> void emitAll(Collection<String> userIDs, Class<T> type, Consumer<T> event) { userIDs.forEach(id -> emit(id, type, event)); }

    private static void conn(Mgr m, Consumer<OnConnListener> event) {
        if (m.listeners.get(OnConnListener.class) != null) {
            event.accept((OnConnListener) m.listeners.get(OnConnListener.class));
        }
    }

    static boolean online(String userID) { return mgrs.values().stream().anyMatch(m -> m.status == Alveria.Logged && m.userID.equals(userID)); }

    static JSONObject obj(String s) {
        try {
            return new JSONObject(s);
        } catch (JSONException e) {
            throw fail(1001, "not a JSON object: " + s);
        }
    }

    static JSONArray array(String s) {
        try {
            return new JSONArray(s);
        } catch (JSONException e) {
            throw fail(1001, "not a JSON array: " + s);
        }
    }

    static List<String> ids(String s) { return new ArrayList<>(array(s).toList().stream().map(String::valueOf).toList()); }

    static List<String> ids(JSONObject o, String key) { return ids(o.optJSONArray(key, new JSONArray()).toString()); }

    static String need(JSONObject o, String key) {
        check(!o.optString(key).isEmpty(), 1001, key + " is missing");
        return o.getString(key);
    }

    /** Records with one of the keywordList of searchParam in one of the fields. */
    static Predicate<JSONObject> matching(String searchParam, String... fields) {
        var keywords = ids(obj(searchParam), "keywordList");
        return r -> keywords.stream().anyMatch(k -> List.of(fields).stream().anyMatch(f -> r.optString(f).contains(k)));
    }

    static Predicate<JSONObject> among(String list, String key) {
        var ids = ids(list);
        return r -> ids.contains(r.getString(key));
    }

    static JSONArray where(Collection<JSONObject> records, Predicate<JSONObject> p) { return new JSONArray(records.stream().filter(p).toList()); }

    static JSONArray page(List<?> list, long offset, long count) {
        return new JSONArray(list.subList((int) Math.min(offset, list.size()), (int) Math.min(offset + count, list.size())));
    }

    static int __NewLoginMgr() {
        mgrs.put(mgrs.size() + 1, new Mgr());
        return mgrs.size();
    }

    static LoginMgr newLoginMgr() { return new LoginMgr(); }

    static void setUserForSDK(LoginMgr m) { current = m; }

    static LoginMgr getUserForSDK() { return current; }

    static boolean initSDK(OnConnListener listener, String op, String config) {
        try {
            var c = new JSONObject(config);
            if (c.optString("dataDir").isEmpty()) {
                return false;
            }
            new File(c.getString("dataDir")).mkdirs();
            made().config = c;
            made().listeners.put(OnConnListener.class, listener);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    static void unInitSDK(String op) { unInitSDK(cur()); }

    static void unInitSDK(LoginMgr self) { unInitSDK(mgr(self)); }

    private static void unInitSDK(Mgr m) {
        signOut(m);
        m.config = null;
        m.listeners.remove(OnConnListener.class);
    }

    static void login(String userID, String token) {
        Mgr m = cur();
        check(m.config != null, 10001, "not initialized");
        check(!userID.isEmpty(), 1001, "userID is empty");
        if (token.isEmpty()) {
            conn(m, l -> l.onUserTokenInvalid("token is empty"));
            throw fail(1001, "token is empty");
        }
        check(m.status != Alveria.Logged, 1004, "already logged in");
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
        var c = (OnConversationListener) m.listeners.get(OnConversationListener.class);
        if (c != null) {
            c.onSyncServerStart(first);
            c.onSyncServerProgress(100);
            c.onSyncServerFinish(first);
        }
        Messages.deliver(userID);
        Users.statusChanged(userID);
    }

    static void logout() {
        me();
        signOut(cur());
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

    static void networkStatusChanged() {
        me();
        conn(cur(), OnConnListener::onConnecting);
        conn(cur(), OnConnListener::onConnectSuccess);
    }

    private static void state(String key, Object value) {
        me();
        cur().appState.put(key, value);
    }

    static void setAppBackgroundStatus(boolean isBackground) { state("background", isBackground); }

    static void updateFcmToken(String fcmToken, long expireTime) {
        me();
        check(!fcmToken.isEmpty(), 1001, "fcmToken is empty");
        state("fcmToken", fcmToken);
        state("fcmExpireTime", expireTime);
    }

    static void setAppBadge(int appUnreadCount) {
        me();
        check(appUnreadCount >= 0, 1001, "appUnreadCount is below 0");
        state("badge", appUnreadCount);
    }

    static void setErrNotImplemented(Exception v) { errNotImplemented = v; }

    static Exception getErrNotImplemented() { return errNotImplemented; }
}
