/*
 * Binds a set of listener and callback interfaces to native Go code through the Seq runtime.
 * Loading this class loads the native library and runs native setup once. Each nested proxy class
 * implements one interface for an object that lives on the Go side and is named by an integer
 * reference number. A proxy registers that number with Seq when it is built, hands it back through
 * incRefnum after raising the Go-side count, and forwards every interface method to a native
 * method of the same name. The proxies keep no shared state of their own; all bookkeeping goes
 * through Seq.
 */
package branovo;

import go.Seq;

public abstract class Branovo {
    static {
        Seq.touch(); // for loading the native library
        // _init is native, so it can only run after Seq.touch has loaded the library; swapping
        // these two lines would fail with an UnsatisfiedLinkError. The static block runs once, the
        // first time Branovo is initialized, which is also what calling the empty touch method
        // below triggers.
        _init();
    }
    
    private Branovo() {} // uninstantiable
    
    // touch is called from other bound packages to initialize this package
    public static void touch() {}
    
    /**
     * Native setup hook with no arguments; being private, it is called only from the static block,
     * so it runs once per initialization of this class.
     */
    private static native void _init();
    
    /**
     * Implements AppDataSyncListener by sending the start, progress and finish events to the Go
     * object named by refnum. The same final refnum field, incRefnum override and tracking
     * constructor repeat in each proxy class below.
     */
    private static final class proxyAppDataSyncListener implements Seq.Proxy, AppDataSyncListener {
        /**
         * Identifies the Go object this proxy forwards to; being final, one proxy is never
         * re-pointed at another object.
         */
        private final int refnum;
        
        /**
         * Used when this proxy's object is passed into Go: Seq.incGoRef raises the count for
         * refnum before the number is returned, so the number handed over carries its own
         * reference.
         */
        @Override public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
        }
        
        /**
         * Registers this proxy with Seq under refnum so the runtime can release the Go-side
         * reference once the proxy is no longer reachable.
         */
        proxyAppDataSyncListener(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
        
        /**
         * Declared in a different order from the interface; that has no effect, since overriding
         * and native binding go by method name and signature, not position.
         */
        public native void onAppDataSyncFinish();
        public native void onAppDataSyncProgress(long progress);
        public native void onAppDataSyncStart();
    }
    
    /**
     * Forwards both outcomes to Go: onError with an int code and a message, onSuccess with a data
     * string.
     */
    private static final class proxyBase implements Seq.Proxy, Base {
        private final int refnum;
        
        @Override public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
        }
        
        proxyBase(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
        
        public native void onError(int errCode, String errMsg);
        public native void onSuccess(String data);
    }
    
    /**
     * Parameter names here differ from those in OnAdvancedMsgListener. Only types and order matter
     * for the override, so the native side gets the same strings in the same positions.
     */
    private static final class proxyOnAdvancedMsgListener implements Seq.Proxy, OnAdvancedMsgListener {
        private final int refnum;
        
        @Override public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
        }
        
        proxyOnAdvancedMsgListener(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
        
        public native void onMsgDeleted(String data);
        public native void onNewRecvMessageRevoked(String data);
        public native void onRecvC2CReadReceipt(String data);
        public native void onRecvGroupReadReceipt(String data);
        /**
         * The three extension callbacks pass the client message ID first and the extensions string
         * second, matching the two-string methods of the interface.
         */
        public native void onRecvMessageExtensionsAdded(String clientMsgID, String extensions);
        public native void onRecvMessageExtensionsChanged(String clientMsgID, String extensions);
        public native void onRecvMessageExtensionsDeleted(String clientMsgID, String extensions);
        public native void onRecvNewMessage(String data);
        public native void onRecvOfflineNewMessage(String data);
        public native void onRecvOnlineOnlyMessage(String data);
    }
    
    /**
     * Forwards batched deliveries, new and offline, each as a single string.
     */
    private static final class proxyOnBatchMsgListener implements Seq.Proxy, OnBatchMsgListener {
        private final int refnum;
        
        @Override public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
        }
        
        proxyOnBatchMsgListener(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
        
        public native void onRecvNewMessages(String data);
        public native void onRecvOfflineNewMessages(String data);
    }
    
    /**
     * Connection-state events; only onConnectFailed and onUserTokenInvalid carry data, while the
     * other four are bare notifications.
     */
    private static final class proxyOnConnListener implements Seq.Proxy, OnConnListener {
        private final int refnum;
        
        @Override public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
        }
        
        proxyOnConnListener(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
        
        public native void onConnectFailed(int errCode, String errMsg);
        public native void onConnectSuccess();
        public native void onConnecting();
        public native void onKickedOffline();
        public native void onUserTokenExpired();
        public native void onUserTokenInvalid(String errMsg);
    }
    
    /**
     * Combines string payloads with a reinstall flag on the start, finish and failed sync-server
     * calls, a long sync progress value and an int unread total.
     */
    private static final class proxyOnConversationListener implements Seq.Proxy, OnConversationListener {
        private final int refnum;
        
        @Override public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
        }
        
        proxyOnConversationListener(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
        
        public native void onConversationChanged(String data);
        public native void onConversationUserInputStatusChanged(String data);
        public native void onNewConversation(String data);
        public native void onSyncServerFailed(boolean reinstall);
        public native void onSyncServerFinish(boolean reinstall);
        public native void onSyncServerProgress(long progress);
        public native void onSyncServerStart(boolean reinstall);
        public native void onTotalUnreadMessageCountChanged(int totalUnreadCount);
    }
    
    /**
     * Single-method proxy that forwards custom business messages as one string.
     */
    private static final class proxyOnCustomBusinessListener implements Seq.Proxy, OnCustomBusinessListener {
        private final int refnum;
        
        @Override public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
        }
        
        proxyOnCustomBusinessListener(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
        
        public native void onRecvCustomBusinessMessage(String data);
    }
    
    /**
     * Nine friendship and blacklist events, each forwarded with one string payload.
     */
    private static final class proxyOnFriendshipListener implements Seq.Proxy, OnFriendshipListener {
        private final int refnum;
        
        @Override public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
        }
        
        proxyOnFriendshipListener(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
        
        public native void onBlackAdded(String data);
        public native void onBlackDeleted(String data);
        public native void onFriendAdded(String data);
        public native void onFriendApplicationAccepted(String data);
        public native void onFriendApplicationAdded(String data);
        public native void onFriendApplicationDeleted(String data);
        public native void onFriendApplicationRejected(String data);
        public native void onFriendDeleted(String data);
        public native void onFriendInfoChanged(String data);
    }
    
    /**
     * Declares no methods. Since the class is not abstract, it compiles only if
     * OnFriendshipListenerSdk leaves no abstract method to implement, so the proxy does nothing
     * beyond reference tracking.
     */
    private static final class proxyOnFriendshipListenerSdk implements Seq.Proxy, OnFriendshipListenerSdk {
        private final int refnum;
        
        @Override public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
        }
        
        proxyOnFriendshipListenerSdk(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
        
    }
    
    /**
     * Eleven group, member and application events, each forwarded with one string payload.
     */
    private static final class proxyOnGroupListener implements Seq.Proxy, OnGroupListener {
        private final int refnum;
        
        @Override public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
        }
        
        proxyOnGroupListener(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
        
        public native void onGroupApplicationAccepted(String data);
        public native void onGroupApplicationAdded(String data);
        public native void onGroupApplicationDeleted(String data);
        public native void onGroupApplicationRejected(String data);
        public native void onGroupDismissed(String data);
        public native void onGroupInfoChanged(String data);
        public native void onGroupMemberAdded(String data);
        public native void onGroupMemberDeleted(String data);
        public native void onGroupMemberInfoChanged(String data);
        public native void onJoinedGroupAdded(String data);
        public native void onJoinedGroupDeleted(String data);
    }
    
    /**
     * Shares method names with the friendship, group and message proxies. Each call still goes
     * only to this class's own native method and this proxy's refnum, never to those classes.
     */
    private static final class proxyOnListenerForService implements Seq.Proxy, OnListenerForService {
        private final int refnum;
        
        @Override public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
        }
        
        proxyOnListenerForService(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
        
        public native void onFriendApplicationAccepted(String data);
        public native void onFriendApplicationAdded(String data);
        public native void onGroupApplicationAccepted(String data);
        public native void onGroupApplicationAdded(String data);
        public native void onRecvNewMessage(String data);
    }
    
    /**
     * Forwards message key-value changes as one string.
     */
    private static final class proxyOnMessageKvInfoListener implements Seq.Proxy, OnMessageKvInfoListener {
        private final int refnum;
        
        @Override public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
        }
        
        proxyOnMessageKvInfoListener(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
        
        public native void onMessageKvInfoChanged(String data);
    }
    
    /**
     * Ten call-signaling events, each carrying one string payload.
     */
    private static final class proxyOnSignalingListener implements Seq.Proxy, OnSignalingListener {
        private final int refnum;
        
        @Override public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
        }
        
        proxyOnSignalingListener(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
        
        public native void onHangUp(String data);
        public native void onInvitationCancelled(String data);
        public native void onInvitationTimeout(String data);
        public native void onInviteeAccepted(String data);
        public native void onInviteeAcceptedByOtherDevice(String data);
        public native void onInviteeRejected(String data);
        public native void onInviteeRejectedByOtherDevice(String data);
        public native void onReceiveNewInvitation(String data);
        public native void onRoomParticipantConnected(String data);
        public native void onRoomParticipantDisconnected(String data);
    }
    
    /**
     * User events; all five take a single string argument.
     */
    private static final class proxyOnUserListener implements Seq.Proxy, OnUserListener {
        private final int refnum;
        
        @Override public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
        }
        
        proxyOnUserListener(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
        
        public native void onSelfInfoUpdated(String data);
        public native void onUserCommandAdd(String data);
        public native void onUserCommandDelete(String data);
        public native void onUserCommandUpdate(String value);
        public native void onUserStatusChanged(String data);
    }
    
    /**
     * Keeps the onError and onSuccess signatures of proxyBase and adds onProgress taking a long.
     */
    private static final class proxySendMsgCallBack implements Seq.Proxy, SendMsgCallBack {
        private final int refnum;
        
        @Override public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
        }
        
        proxySendMsgCallBack(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
        
        public native void onError(int errCode, String errMsg);
        public native void onProgress(long progress);
        public native void onSuccess(String data);
    }
    
    /**
     * Relays file upload steps to Go: sizes, counts and part indices arrive as longs, while
     * hashes, the upload ID and the final url arrive as strings.
     */
    private static final class proxyUploadFileCallback implements Seq.Proxy, UploadFileCallback {
        private final int refnum;
        
        @Override public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
        }
        
        proxyUploadFileCallback(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
        
        /**
         * Receives the final size, the url string and a long typ value in one call.
         */
        public native void complete(long size, String url, long typ);
        public native void hashPartComplete(String partHash, String fileHash);
        public native void hashPartProgress(long index, long size, String partHash);
        public native void open(long size);
        public native void partSize(long size, long num);
        public native void uploadComplete(long fileSize, long streamSize, long storageSize);
        public native void uploadID(String s);
        /**
         * Each finished part reports its index, its size and its hash together.
         */
        public native void uploadPartComplete(long index, long partSize, String partHash);
    }
    
    /**
     * Reports log upload progress as a current value and a total size, both longs.
     */
    private static final class proxyUploadLogProgress implements Seq.Proxy, UploadLogProgress {
        private final int refnum;
        
        @Override public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
        }
        
        proxyUploadLogProgress(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
        
        /**
         * Takes the current amount and the total size as two separate longs, so no ratio or
         * percentage is computed in this proxy.
         */
        public native void onProgress(long current, long size);
    }
}
