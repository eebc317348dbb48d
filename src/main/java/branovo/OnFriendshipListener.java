/*
 * Friendship events as JSON strings: friends added, deleted or changed, blacklist entries added or
 * deleted, and friend applications added, accepted, rejected or deleted.
 */
package branovo;

/**
 * friendship listener
 */
public interface OnFriendshipListener {
    void onBlackAdded(String data);
    void onBlackDeleted(String data);
    void onFriendAdded(String data);
    void onFriendApplicationAccepted(String data);
    void onFriendApplicationAdded(String data);
    void onFriendApplicationDeleted(String data);
    void onFriendApplicationRejected(String data);
    void onFriendDeleted(String data);
    void onFriendInfoChanged(String data);
}
