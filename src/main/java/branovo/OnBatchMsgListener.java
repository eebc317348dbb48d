/*
 * Receives new messages in batches, online or offline, as JSON strings.
 */
package branovo;

/**
 * batch message listener
 */
public interface OnBatchMsgListener {
    void onRecvNewMessages(String data);
    void onRecvOfflineNewMessages(String data);
}
