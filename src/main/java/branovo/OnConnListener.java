/*
 * Callbacks for connection progress and failure, kick-offs, and expired or invalid tokens.
 */
package branovo;

/**
 * connection listener
 */
public interface OnConnListener {
    void onConnectFailed(int errCode, String errMsg);
    void onConnectSuccess();
    void onConnecting();
    void onKickedOffline();
    void onUserTokenExpired();
    void onUserTokenInvalid(String errMsg);
}
