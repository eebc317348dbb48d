/*
 * Tells the app of new or changed conversations, a user's input status, the unread total, and the
 * start, progress and outcome of server sync.
 */
package branovo;

/**
 * conversation listener
 */
public interface OnConversationListener {
    void onConversationChanged(String data);
    void onConversationUserInputStatusChanged(String data);
    void onNewConversation(String data);
    void onSyncServerFailed(boolean reinstall);
    void onSyncServerFinish(boolean reinstall);
    void onSyncServerProgress(long progress);
    void onSyncServerStart(boolean reinstall);
    void onTotalUnreadMessageCountChanged(int totalUnreadCount);
}
