package example;

import java.io.File;

import alveria.Alveria;
import alveria.LoginMgr;
import branovo.Base;
import branovo.OnConnListener;

/**
 * Does the host's part as an app would: init, listeners that print, two users signed in on two
 * managers, then sign-out.
 */
public final class Example {
    private Example() {}

    static Base print(String what) {
        return new Base() {
            public void onError(int errCode, String errMsg) {
                System.out.println(what + " failed: " + errCode + " " + errMsg);
            }

            public void onSuccess(String data) {
                System.out.println(what + ": " + data);
            }
        };
    }

    static OnConnListener conn(String who) {
        return new OnConnListener() {
            public void onConnectFailed(int errCode, String errMsg) {
                System.out.println(who + " connect failed: " + errMsg);
            }

            public void onConnectSuccess() {
                System.out.println(who + " connected");
            }

            public void onConnecting() {}

            public void onKickedOffline() {
                System.out.println(who + " kicked offline");
            }

            public void onUserTokenExpired() {}

            public void onUserTokenInvalid(String errMsg) {
                System.out.println(who + " token invalid: " + errMsg);
            }
        };
    }

    /** Signs userID in on a manager of its own, made current while it does. */
    static LoginMgr signIn(String userID, String dataDir) {
        Alveria.setUserForSDK(Alveria.newLoginMgr());
        Alveria.initSDK(conn(userID), "op", "{\"dataDir\": \"" + dataDir + "\"}");
        Alveria.login(print(userID + " login"), "op", userID, "token-" + userID);
        return Alveria.getUserForSDK();
    }

    public static void main(String[] args) {
        String dataDir = new File(System.getProperty("java.io.tmpdir"), "alveria-example").getPath();
        String a = "alice" + System.currentTimeMillis();
        String b = "bob" + System.currentTimeMillis();
        LoginMgr alice = signIn(a, dataDir);
        LoginMgr bob = signIn(b, dataDir);
        System.out.println("status " + Alveria.getLoginStatus("op") + ", users " + alice.getLoginUserID() + " and " + bob.getLoginUserID());
        Alveria.setUserForSDK(alice);
        Alveria.logout(print(a + " logout"), "op");
        System.out.println(a + " status after logout: " + Alveria.getLoginStatus("op"));
        bob.exit();
    }
}
