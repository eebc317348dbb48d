package branovo;

/**
 * message kv info listener
 */
public interface OnMessageKvInfoListener {
    void onMessageKvInfoChanged(String data);
}
