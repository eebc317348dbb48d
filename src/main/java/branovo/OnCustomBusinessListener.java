package branovo;

/**
 * custom business message listener
 */
public interface OnCustomBusinessListener {
    void onRecvCustomBusinessMessage(String data);
}
