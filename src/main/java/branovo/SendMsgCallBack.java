package branovo;

/**
 * send message callback, with upload progress
 */
public interface SendMsgCallBack extends Base {
    void onProgress(long progress);
}
