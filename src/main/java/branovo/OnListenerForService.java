/*
 * Events for a background service: new messages and added or accepted friend and group
 * applications.
 */
package branovo;

/**
 * listener for a background service
 */
public interface OnListenerForService {
    void onFriendApplicationAccepted(String data);
    void onFriendApplicationAdded(String data);
    void onGroupApplicationAccepted(String data);
    void onGroupApplicationAdded(String data);
    void onRecvNewMessage(String data);
}
