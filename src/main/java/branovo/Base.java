package branovo;

/**
 * generic callback: the result of a call or its error
 */
public interface Base {
    void onError(int errCode, String errMsg);
    /**
     * data is the result as text: JSON, a number such as "2", or "".
     */
    void onSuccess(String data);
}
