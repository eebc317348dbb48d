package gojni;

/**
 * Part of the stand-in for libgojni.
 */
final class Messages {
    private Messages() {}

    static void deliverOffline(Sdk.Mgr m) {}

    static void updateSender(String userID, String nickname, String faceURL) {}
}
