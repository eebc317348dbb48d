package branovo;

/**
 * advanced message listener
 */
public interface OnAdvancedMsgListener {
    /**
     * new message received callback
     * when a new message is received, this callback will be called
     * @param msg message body
     */
    void onRecvNewMessage(String msg);

    /**
     * offline message callback
     *
     * @param msg message body
     */
    void onRecvOfflineNewMessage(String msg);

    /**
     * message deleted callback
     *
     * @param msg message body
     */
    void onMsgDeleted(String msg);

    /**
     * online only message callback
     *
     * @param msg message body
     */
    void onRecvOnlineOnlyMessage(String msg);

    /**
     * message revoked callback
     * when a message is revoked, this callback will be called
     *
     * @param msgID message ID
     */
    void onNewRecvMessageRevoked(String msgID);

    /**
     * c2c message read receipt callback
     * when a message (c2c) is read, this callback will be called
     *
     * @param msgReceiptList message receipt data list
     */
    void onRecvC2CReadReceipt(String msgReceiptList);

    /**
     * group message read receipt callback
     *
     * @param notificationData notification data
     */
    void onRecvGroupReadReceipt(String notificationData);

    /**
     * new message extensions added callback
     * when a new message extensions added, this callback will be called
     *
     * @param msgID message ID
     * @param reactionExtensionList message extensions list
     */
    void onRecvMessageExtensionsAdded(String msgID, String reactionExtensionList);

    /**
     * message extensions changed callback
     * when a message extensions changed, this callback will be called
     *
     * @param msgID message ID
     * @param reactionExtensionChangeList message extensions list change
     */
    void onRecvMessageExtensionsChanged(String msgID, String reactionExtensionChangeList);

    /**
     * message extensions deleted callback
     * when a message extensions deleted, this callback will be called
     *
     * @param msgID message ID
     * @param reactionExtKeyLis message extensions key list deleted
     */
    void onRecvMessageExtensionsDeleted(String msgID, String reactionExtKeyLis);
}
