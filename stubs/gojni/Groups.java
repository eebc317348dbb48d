package gojni;

import org.json.JSONObject;

/**
 * Part of the stand-in for libgojni.
 */
final class Groups {
    private Groups() {}

    static JSONObject member(String groupID, String userID) {
        return null;
    }
}
