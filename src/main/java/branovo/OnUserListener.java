/*
 * User events: own profile updates, status changes, and user commands added, updated or deleted.
 */
package branovo;

/**
 * user listener
 */
public interface OnUserListener {
    void onSelfInfoUpdated(String data);
    void onUserCommandAdd(String data);
    void onUserCommandDelete(String data);
    void onUserCommandUpdate(String value);
    void onUserStatusChanged(String data);
}
