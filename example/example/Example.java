/*
 * Runs two users through Alveria and prints every callback either one gets. Each sign-in makes a
 * new LoginMgr current through setUserForSDK. main then sets the current manager again before each
 * user's calls: alice's to send, and bob's to read the conversation's history.
 */
package example;

import java.lang.reflect.Proxy;
import java.util.Arrays;

import alveria.Alveria;
import alveria.LoginMgr;
import branovo.Base;
import branovo.OnAdvancedMsgListener;
import branovo.OnConnListener;
import branovo.SendMsgCallBack;

/** Does the host's part as an app would: two users sign in, one sends, the other reads its history. */
public final class Example {
    private Example() {}

    /**
     * Wraps any listener interface in a proxy that prints the tag, the method name and its
     * arguments, then returns null, which fits these void callbacks.
     */
    static <T> T print(Class<T> type, String who) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
            (proxy, method, args) -> {
                System.out.println(who + " " + method.getName() + " " + (args == null ? "" : Arrays.toString(args)));
                return null;
            }));
    }

    static LoginMgr signIn(String userID) {
        Alveria.setUserForSDK(Alveria.newLoginMgr());
        // Every user shares one data directory under the system temp folder.
        Alveria.initSDK(print(OnConnListener.class, userID), "op", "{\"dataDir\": \"" + System.getProperty("java.io.tmpdir") + "/alveria-example\"}");
        Alveria.setAdvancedMsgListener(print(OnAdvancedMsgListener.class, userID));
        Alveria.login(print(Base.class, userID + " login"), "op", userID, "token-" + userID);
        return Alveria.getUserForSDK();
    }

    public static void main(String[] args) {
        // The millisecond suffix keeps these IDs apart from users of earlier runs in that shared
        // directory.
        String a = "alice" + System.currentTimeMillis();
        String b = "bob" + System.currentTimeMillis();
        LoginMgr alice = signIn(a);
        LoginMgr bob = signIn(b);
        Alveria.setUserForSDK(alice);
        Alveria.sendMessage(print(SendMsgCallBack.class, a + " send"), "op", Alveria.createTextMessage("Hello, Bob!", ""), b, "", "", false);
        alice.exit();
        Alveria.setUserForSDK(bob);
        // Bob asks for his single chat with alice, session type "1", capped at 10 messages.
        String history = "{\"conversationID\": \"" + Alveria.getConversationIDBySessionType(a, "1", 1) + "\", \"count\": 10}";
        Alveria.getAdvancedHistoryMessageList(print(Base.class, b + " history"), "op", history);
        bob.exit();
    }
}
