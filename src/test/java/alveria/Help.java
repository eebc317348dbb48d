package alveria;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONObject;

import branovo.Base;
import branovo.OnConnListener;

/** What the tests share: fresh IDs, signed-in managers, recorded callbacks and listeners. */
final class Help {
    private static int count;

    private Help() {}

    static String fresh(String prefix) {
        return prefix + System.nanoTime() + "_" + count++;
    }

    /** The outcome of one call: its data, or its error code and message. */
    static final class Result implements Base {
        int code;
        String data;

        public void onError(int errCode, String errMsg) {
            code = errCode;
            data = errMsg;
        }

        public void onSuccess(String data) {
            this.data = data;
        }

        JSONObject obj() {
            return new JSONObject(data);
        }

        /** The values of key in the array result, joined by commas. */
        String each(String key) {
            return String.join(",", new JSONArray(data).toList().stream().map(o -> String.valueOf(((Map<?, ?>) o).get(key))).toList());
        }
    }

    /** A JSON array of the strings. */
    static String list(String... items) {
        return new JSONArray(items).toString();
    }

    static Result call(Consumer<Base> c) {
        Result r = new Result();
        c.accept(r);
        return r;
    }

    /** A listener of the given type that records each event as "method arg...". */
    static <T> T record(Class<T> type, List<String> events) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, args) -> {
            StringBuilder s = new StringBuilder(m.getName());
            for (Object a : args == null ? new Object[0] : args) {
                s.append(' ').append(a);
            }
            events.add(s.toString());
            return null;
        }));
    }

    /** A new initialized manager, made current, with a recording conn listener. */
    static LoginMgr init(List<String> connEvents) {
        LoginMgr m = Alveria.newLoginMgr();
        Alveria.setUserForSDK(m);
        String dataDir = new File(System.getProperty("java.io.tmpdir"), "alveria-test").getPath();
        Alveria.initSDK(record(OnConnListener.class, connEvents), "op", "{\"dataDir\":\"" + dataDir + "\"}");
        return m;
    }

    /** A new manager, made current, signed in as userID. */
    static LoginMgr signIn(String userID) {
        LoginMgr m = init(new ArrayList<>());
        Alveria.login(new Result(), "op", userID, "token");
        return m;
    }
}
