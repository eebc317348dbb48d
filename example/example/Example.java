package example;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.Arrays;

import alveria.Alveria;
import alveria.LoginMgr;
import branovo.Base;
import branovo.OnFriendshipListener;
import branovo.OnConnListener;

/**
 * Does the host's part as an app would: init, listeners that print, two users signed in on two
 * managers, friends, then sign-out.
 */
public final class Example {
    private Example() {}

    /** A listener or callback that prints each call it gets. */
    static <T> T print(Class<T> type, String who) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
            (proxy, method, args) -> {
                System.out.println(who + " " + method.getName() + " " + (args == null ? "" : Arrays.toString(args)));
                return null;
            }));
    }

    /** Signs userID in on a manager of its own, made current. */
    static LoginMgr signIn(String userID) {
        Alveria.setUserForSDK(Alveria.newLoginMgr());
        String dataDir = new File(System.getProperty("java.io.tmpdir"), "alveria-example").getPath();
        Alveria.initSDK(print(OnConnListener.class, userID), "op", "{\"dataDir\": \"" + dataDir + "\"}");
        Alveria.setFriendListener(print(OnFriendshipListener.class, userID));
        Alveria.login(print(Base.class, userID + " login"), "op", userID, "token-" + userID);
        return Alveria.getUserForSDK();
    }

    public static void main(String[] args) {
        String a = "alice" + System.currentTimeMillis();
        String b = "bob" + System.currentTimeMillis();
        LoginMgr alice = signIn(a);
        LoginMgr bob = signIn(b);
        System.out.println("status " + Alveria.getLoginStatus("op") + ", users " + alice.getLoginUserID() + " and " + bob.getLoginUserID());
        Alveria.setUserForSDK(alice);
        Alveria.addFriend(print(Base.class, a + " addFriend"), "op", "{\"userID\": \"" + b + "\", \"reqMsg\": \"hi\"}");
        Alveria.logout(print(Base.class, a + " logout"), "op");
        Alveria.setUserForSDK(bob);
        Alveria.acceptFriendApplication(print(Base.class, b + " acceptFriendApplication"), "op", a);
        Alveria.getFriendList(print(Base.class, b + " getFriendList"), "op");
        bob.exit();
    }
}
