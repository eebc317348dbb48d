/*
 * Exposes a native messaging client as static Java entry points; every method except touch and the
 * private constructor is native, so the work happens behind the go.Seq bridge. The static
 * initializer must finish before any call, and it brings up go.Seq and Branovo before running
 * _init. Most operations take a Base callback and an operationID and return void, so their results
 * come back through the callback. The create*Message methods instead return a message String at
 * once, which is the type sendMessage takes for its message argument. Listener setters register
 * branovo listener interfaces, and LoginMgr objects are made with newLoginMgr and stored with
 * setUserForSDK.
 */
package alveria;

import go.Seq;

import branovo.Base;
import branovo.OnAdvancedMsgListener;
import branovo.OnBatchMsgListener;
import branovo.OnConnListener;
import branovo.OnConversationListener;
import branovo.OnCustomBusinessListener;
import branovo.OnFriendshipListener;
import branovo.OnGroupListener;
import branovo.OnMessageKvInfoListener;
import branovo.OnUserListener;
import branovo.Branovo;
import branovo.SendMsgCallBack;
import branovo.UploadFileCallback;
import branovo.UploadLogProgress;

/**
 * Abstract with only a private constructor, so no instance can exist and every member is reached
 * statically.
 */
public abstract class Alveria {
    static {
        // Referencing Seq first forces its static initializer to run, so the bridge is ready
        // before anything below enters native code.
        Seq.touch();
        // Branovo is initialized next because the signatures in this class use branovo callback
        // and listener types.
        Branovo.touch();
        // _init runs last, after both classes it depends on are initialized, so keep these three
        // calls in this order.
        _init();
    }
    
    /**
     * Blocks construction; together with abstract this leaves the class as a holder of static
     * members only.
     */
    private Alveria() {}
    
    /**
     * The body is empty; calling it forces class loading, which runs the static initializer above.
     * LoginMgr calls it so that using LoginMgr first still sets up this class.
     */
    public static void touch() {}
    
    /**
     * Native setup for this class, called only from the static initializer.
     */
    private static native void _init();
    
    /**
     * Error
     * For gomobile
     */
    public static native void setErrNotImplemented(Exception v);
    
    /**
     * Reads back the value stored through setErrNotImplemented.
     */
    public static native Exception getErrNotImplemented();
    
    /**
     * if you use singleton mode show in the example, please set GetUserForSDK and SetUserForSDK functions
     */
    public static native void setUserForSDK(LoginMgr userForSDK);
    
    /**
     * Returns the LoginMgr last stored with setUserForSDK; see the singleton note on that setter.
     */
    public static native LoginMgr getUserForSDK();
    
    /**
     * Compile-time String constant, so its value is inlined into calling classes and they must be
     * recompiled if it changes.
     */
    public static final String LogoutTips = "js sdk socket close";
    
    /**
     * The status codes 1, 2 and 3 are typed long, the same type getLoginStatus returns, so a
     * returned status can be compared with them using ==. Like LogoutTips they are inlined into
     * callers.
     */
    public static final long LogoutStatus = 1L;
    
    public static final long Logging = 2L;
    
    public static final long Logged = 3L;
    
    /**
     * These methods return void and take a Base callback plus an operationID, so the outcome is
     * reported through callback and not returned. User commands are addressed by type and uUID;
     * only add takes a value, and getAllUserCommands filters by type alone.
     */
    public static native void addUserCommand(Base callback, String operationID, int type, String uUID, String value);
    
    public static native void deleteUserCommand(Base callback, String operationID, int type, String uUID);
    
    public static native void getAllUserCommands(Base callback, String operationID, int type);
    
    public static native void setConversationDraft(Base callback, String operationID, String conversationID, String draftText);
    
    /**
     * friendIDList is a single String, not an array; its format is not checked on the Java side.
     */
    public static native void pinFriends(Base callback, String operationID, String friendIDList);
    
    // 置顶聊天记录
    public static native void pinConversation(Base callback, String operationID, String conversationID, boolean isPinned);
    
    // 用于设置消息的额外信息
    public static native void setMessageLocalEx(Base callback, String operationID, String conversationID, String clientMsgID, String localEx);
    
    // 将单个消息从本地放到数据库。单消息和群消息
    public static native void insertSingleMessageToLocalStorage(Base callback, String operationID, String message, String recvID, String sendID);
    
    // 将单个消息从本地放到数据库。单消息和群消息
    public static native void insertGroupMessageToLocalStorage(Base callback, String operationID, String message, String groupID, String sendID);
    
    // 查找聊天记录
    public static native void searchConversation(Base callback, String operationID, String searchParam);
    
    // 查找本地聊天记录
    public static native void searchLocalMessages(Base callback, String operationID, String searchParam);
    
    /**
     * The find and history methods each take all their options packed into one String argument.
     */
    public static native void findMessageList(Base callback, String operationID, String findMessageOptions);
    
    public static native void getAdvancedHistoryMessageList(Base callback, String operationID, String getMessageOptions);
    
    /**
     * Same parameters as getAdvancedHistoryMessageList; the reading direction is chosen by which
     * method is called, not by an argument.
     */
    public static native void getAdvancedHistoryMessageListReverse(Base callback, String operationID, String getMessageOptions);
    
    // 更新消息发送者的信息
    public static native void updateMsgSenderInfo(Base callback, String operationID, String nickName, String faceURL);
    
    // 隐藏对话
    public static native void hideConversation(Base callback, String operationID, String conversationID);
    
    // 隐藏所有会话
    public static native void hideAllConversations(Base callback, String operationID);
    
    // 删除会话并删除所有消息
    public static native void deleteConversationAndDeleteAllMsg(Base callback, String operationID, String conversationID);
    
    // 会话阅后即焚时间设置
    public static native void setConversationBurnDuration(Base callback, String operationID, String conversationID, int second);
    
    // 重置会话@类型
    public static native void resetConversationGroupAtType(Base callback, String operationID, String conversationID);
    
    // 删除消息从本地和服务器
    public static native void deleteMessage(Base callback, String operationID, String conversationID, String clientMsgID);
    
    /**
     * Like deleteMessage, a message is addressed by the conversationID and clientMsgID pair
     * together.
     */
    public static native void revokeMessage(Base callback, String operationID, String conversationID, String clientMsgID);
    
    /**
     * ex is passed through as an opaque String.
     */
    public static native void setConversationEx(Base callback, String operationID, String conversationID, String ex);
    
    // 从本地存储中标记清除消息
    public static native void deleteMessageFromLocalStorage(Base callback, String operationID, String conversationID, String clientMsgID);
    
    // 清除对话和删除所有消息
    public static native void clearConversationAndDeleteAllMsg(Base callback, String operationID, String conversationID);
    
    // 获取全部会话列表
    public static native void getAllConversationList(Base callback, String operationID);
    
    // 获取会话分割
    public static native void getConversationListSplit(Base callback, String operationID, long offset, long count);
    
    // 删除本地所有消息
    public static native void deleteAllMsgFromLocal(Base callback, String operationID);
    
    // 从本地和服务器删除所有消息
    public static native void deleteAllMsgFromLocalAndSvr(Base callback, String operationID);
    
    // 获取已加入群列表分页
    public static native void getJoinedGroupListPage(Base callback, String operationID, int offset, int count);
    
    // 通过过滤器获取群组成员的详细信息
    public static native void searchGroupMembers(Base callback, String operationID, String searchParam);
    
    // 肯定朋友请求
    public static native void acceptFriendApplication(Base callback, String operationID, String userID);
    
    /**
     * Takes the same arguments as getFriendApplicationListAsApplicant further down; only the
     * method name selects which side of the applications is listed.
     */
    public static native void getFriendApplicationListAsRecipient(Base callback, String operationID);
    
    /**
     * Friend applications are settled by userID alone, while the group application calls below
     * also need a groupID and a handleMsg.
     */
    public static native void refuseFriendApplication(Base callback, String operationID, String userID);
    
    /**
     * The order is groupID then fromUserID, while refuseGroupApplication takes toUserID before
     * groupID; both are Strings, so a swapped pair compiles but names the wrong user or group.
     */
    public static native void acceptGroupApplication(Base callback, String operationID, String groupID, String fromUserID, String handleMsg);
    
    // 拒绝加入群申请
    public static native void refuseGroupApplication(Base callback, String operationID, String toUserID, String groupID, String handleMsg);
    
    // 在群中获取请求为申请人
    public static native void getGroupApplicationListAsApplicant(Base callback, String operationID);
    
    // 作为一个群收件人进行群申请
    public static native void getGroupApplicationListAsRecipient(Base callback, String operationID);
    
    // 设置全局接收消息选项
    public static native void setGlobalRecvMessageOpt(Base callback, String operationID, long opt);
    
    // 初始化
    public static native boolean initSDK(OnConnListener sdkListener, String operationID, String config);
    
    /**
     * Takes no callback and returns nothing, so no completion is reported here; LoginMgr.unInitSDK
     * takes no arguments at all.
     */
    public static native void unInitSDK(String operationID);
    
    // 在SDK中执行登录
    public static native void login(Base callback, String operationID, String userID, String token);
    
    // 退出登录
    public static native void logout(Base callback, String operationID);
    
    // 获取登录状态
    public static native long getLoginStatus(String operationID);
    
    /**
     * Synchronous, with no callback and no operationID; the ID is returned directly.
     */
    public static native String getLoginUserID();
    
    // 获取版本信息
    public static native String getSdkVersion();
    
    // 设置应用程序在运行状态
    public static native void setAppBackgroundStatus(Base callback, String operationID, boolean isBackground);
    
    // 网络状态改变(上层检测)
    public static native void networkStatusChanged(Base callback, String operationID);
    
    /**
     * The static listener setters here match the instance setters on LoginMgr, and each takes one
     * branovo listener interface.
     */
    public static native void setAdvancedMsgListener(OnAdvancedMsgListener listener);
    
    // 获取黑名单列表
    public static native void getBlackList(Base callback, String operationID);
    
    /**
     * addBlack takes an extra ex String and removeBlack does not; the user parameter is
     * blackUserID on add and removeUserID on remove.
     */
    public static native void addBlack(Base callback, String operationID, String blackUserID, String ex);
    
    public static native void removeBlack(Base callback, String operationID, String removeUserID);
    
    // 获取朋友列表
    public static native void getFriendList(Base callback, String operationID);
    
    // 分页获取朋友列表
    public static native void getFriendListPage(Base callback, String operationID, int offset, int count);
    
    /**
     * userIDList is one String; checkFriend, the user-info calls and the status calls all pass
     * user lists this way.
     */
    public static native void checkFriend(Base callback, String operationID, String userIDList);
    
    /**
     * Takes the whole user info as one String, whereas setSelfInfoEx takes only an ex String.
     */
    public static native void setSelfInfo(Base callback, String operationID, String userInfo);
    
    public static native void setSelfInfoEx(Base callback, String operationID, String ex);
    
    public static native void setFriendListener(OnFriendshipListener listener);
    
    /**
     * One String argument, whereas setFriendsEx takes userID and ex as separate arguments.
     */
    public static native void setFriendRemark(Base callback, String operationID, String userIDRemark);
    
    // 添加用户
    public static native void addFriend(Base callback, String operationID, String userIDReqMsg);
    
    public static native void setFriendsEx(Base callback, String operationID, String userID, String ex);
    
    public static native void setBatchMsgListener(OnBatchMsgListener listener);
    
    // 加入群组
    public static native void joinGroup(Base callback, String operationID, String groupID, String reqMsg, int joinSource, String ex);
    
    // 邀请用户进入群
    public static native void inviteUserToGroup(Base callback, String operationID, String groupID, String reason, String userIDList);
    
    /**
     * Synchronous and without a callback. sessionType is a String here, but getOneConversation
     * takes it as an int, so a value cannot be passed from one to the other without converting it.
     */
    public static native String getConversationIDBySessionType(String sourceID, String sessionType, long contentType);
    
    // 获取一个会话
    public static native void getOneConversation(Base callback, String operationID, int sessionType, String sourceID);
    
    /**
     * conversationIDList is one String, as it is for setConversationRecvMessageOpt and
     * getConversationRecvMessageOpt.
     */
    public static native void getMultipleConversation(Base callback, String operationID, String conversationIDList);
    
    // 设置会话接收消息选项
    public static native void setConversationRecvMessageOpt(Base callback, String operationID, String conversationIDList, long opt);
    
    /**
     * rule and verification are plain ints that the Java side passes on without checking.
     */
    public static native void setGroupApplyMemberFriend(Base callback, String operationID, String groupID, int rule);
    
    public static native void setGroupLookMemberInfo(Base callback, String operationID, String groupID, int rule);
    
    public static native void setGroupVerification(Base callback, String operationID, String groupID, int verification);
    
    public static native void getGroupMemberOwnerAndAdmin(Base callback, String operationID, String groupID);
    
    // 获取对话接收消息选项
    public static native void getConversationRecvMessageOpt(Base callback, String operationID, String conversationIDList);
    
    // 设置回调
    public static native void setConversationListener(OnConversationListener listener);
    
    // 设置会话私聊设置
    public static native void setConversationPrivateChat(Base callback, String operationID, String conversationID, boolean isPrivate);
    
    // 设置阅后即焚消息销毁时间
    public static native void setConversationMsgDestructTime(Base callback, String operationID, String conversationID, long destructTime);
    
    // 设置是否开启消息销毁
    public static native void setConversationIsMsgDestruct(Base callback, String operationID, String conversationID, boolean isMsgDestruct);
    
    public static native void searchFriends(Base callback, String operationID, String searchParam);
    
    /**
     * The only method here that declares a checked exception, so callers must catch or rethrow
     * Exception; it also takes a LoginMgr directly instead of a callback.
     */
    public static native void checkResourceLoad(LoginMgr manager, String uri) throws Exception;
    
    /**
     * Of the four status calls, only getSubscribeUsersStatus takes no userIDList.
     */
    public static native void getUserStatus(Base callback, String operationID, String userIDList);
    
    public static native void subscribeUsersStatus(Base callback, String operationID, String userIDList);
    
    public static native void unsubscribeUsersStatus(Base callback, String operationID, String userIDList);
    
    public static native void getSubscribeUsersStatus(Base callback, String operationID);
    
    public static native void setUserListener(OnUserListener listener);
    
    /**
     * There are three user-info fetches: plain, WithCache (which also takes a groupID) and
     * FromSrv. All of them report through callback.
     */
    public static native void getUsersInfo(Base callback, String operationID, String userIDList);
    
    public static native void getSelfUserInfo(Base callback, String operationID);
    
    public static native void getUsersInfoWithCache(Base callback, String operationID, String userIDList, String groupID);
    
    public static native void getUsersInfoFromSrv(Base callback, String operationID, String userIDList);
    
    /**
     * Marks only the listed clientMsgIDs, while markConversationMessageAsRead takes just the
     * conversationID.
     */
    public static native void markMessagesAsReadByMsgID(Base callback, String operationID, String conversationID, String clientMsgIDList);
    
    public static native void markConversationMessageAsRead(Base callback, String operationID, String conversationID);
    
    // 创建普通消息
    public static native String createTextMessage(String text, String message);
    
    // 创建高级消息
    public static native String createAdvancedTextMessage(String text, String messageEntityList, String message);
    
    /**
     * Each create*Message method is synchronous and returns the built message as a String, the
     * type sendMessage accepts as message.
     */
    public static native String createTextAtMessage(String text, String atUserList, String atUsersInfo, String message, String ex);
    
    /**
     * Returns its String at once, like the create methods around it.
     */
    public static native String getAtAllTag(String ex);
    
    /**
     * longitude comes before latitude, and both are doubles, so a swapped pair compiles without
     * any error.
     */
    public static native String createLocationMessage(String description, String message, double longitude, double latitude);
    
    public static native String createCustomMessage(String data, String extension, String description, String ex);
    
    public static native String createQuoteMessage(String text, String message, String ex);
    
    public static native String createAdvancedQuoteMessage(String text, String message, String messageEntityList, String ex);
    
    public static native String createCardMessage(String cardInfo, String ex);
    
    // 创建消息
    public static native String createVideoMessageFromFullPath(String videoPath, String videoType, String snapShotPath, long duration, String ex);
    
    /**
     * Of the video variants, FromFullPath takes local paths, this one takes UUIDs and ByURL takes
     * a source group; here duration comes before ex.
     */
    public static native String createVideoMessage(String videoUUID, String videoType, String snapShotUUID, long duration, String ex);
    
    public static native String createVideoMessageByURL(String ex, String VideoSourceGroup);
    
    public static native String createImageMessageFromFullPath(String imagePath, String ex);
    
    public static native String createImageMessage(String imageUUID, String ex);
    
    public static native String createImageMessageByURL(String uuid, String sourcePictureGroup, String bigPictureGroup, String snapshotPictureGroup, String ex);
    
    /**
     * For sound messages ex comes before duration, the reverse of the video methods.
     */
    public static native String createSoundMessageFromFullPath(String soundPath, String ex, long duration);
    
    public static native String createSoundMessage(String soundUUID, String ex, long duration);
    
    public static native String createSoundMessageByURL(String soundBaseInfo, String ex);
    
    /**
     * createFileMessage has the same three String parameters, so only the method name tells the
     * two apart.
     */
    public static native String createFileMessageFromFullPath(String filePath, String fileName, String ex);
    
    public static native String createFileMessage(String filePath, String fileName, String ex);
    
    public static native String createMergerMessage(String messageList, String title, String summaryList, String ex);
    
    public static native String createForwardMessage(String m, String ex);
    
    /**
     * index is a String while data is a long.
     */
    public static native String createFaceMessage(String index, long data, String ex);
    
    public static native String createFileMessageByURL(String fileBaseInfo, String sourceURLGroup);
    
    public static native void getSpecifiedFriendsInfo(Base callback, String operationID, String userIDList);
    
    // 获取加入的群列表
    public static native void getJoinedGroupList(Base callback, String operationID);
    
    public static native void isJoinGroup(Base callback, String operationID, String groupID);
    
    public static native void getSpecifiedGroupsInfo(Base callback, String operationID, String groupIDList);
    
    public static native void searchGroups(Base callback, String operationID, String searchParam);
    
    public static native void setGroupMemberInfo(Base callback, String operationID, String groupMemberInfo);
    
    /**
     * filter, offset and count are ints; getGroupMemberListByJoinTimeFilter drops filter and adds
     * a long join-time range and a userIDList.
     */
    public static native void getGroupMemberList(Base callback, String operationID, String groupID, int filter, int offset, int count);
    
    public static native void getGroupMemberListByJoinTimeFilter(Base callback, String operationID, String groupID, int offset, int count, long joinTimeBegin, long joinTimeEnd, String userIDList);
    
    public static native void setGroupListener(OnGroupListener listener);
    
    public static native void quitGroup(Base callback, String operationID, String groupID);
    
    public static native void dismissGroup(Base callback, String operationID, String groupID);
    
    public static native void deleteFriend(Base callback, String operationID, String friendUserID);
    
    /**
     * Takes both a Base callback and an UploadFileCallback, so the final result and the upload
     * updates arrive on separate objects.
     */
    public static native void uploadFile(Base callback, String operationID, String args, UploadFileCallback progress);
    
    public static native void createGroup(Base callback, String operationID, String groupReqInfo);
    
    public static native void setGroupInfo(Base callback, String operationID, String groupInfo);
    
    /**
     * reason comes before userIDList, the same order that inviteUserToGroup uses.
     */
    public static native void kickGroupMember(Base callback, String operationID, String groupID, String reason, String userIDList);
    
    /**
     * Muting the whole group is a boolean switch, whereas changeGroupMemberMute takes a long
     * mutedSeconds.
     */
    public static native void changeGroupMute(Base callback, String operationID, String groupID, boolean isMute);
    
    public static native void changeGroupMemberMute(Base callback, String operationID, String groupID, String userID, long mutedSeconds);
    
    public static native void setGroupMemberNickname(Base callback, String operationID, String groupID, String userID, String groupMemberNickname);
    
    public static native void getTotalUnreadMsgCount(Base callback, String operationID);
    
    public static native void getUsersInGroup(Base callback, String operationID, String groupID, String userIDList);
    
    // 设置群成员角色
    public static native void setGroupMemberRoleLevel(Base callback, String operationID, String groupID, String userID, long roleLevel);
    
    public static native void getSpecifiedGroupMembersInfo(Base callback, String operationID, String groupID, String userIDList);
    
    public static native void setMessageKvInfoListener(OnMessageKvInfoListener listener);
    
    public static native void setCustomBusinessListener(OnCustomBusinessListener listener);
    
    public static native void getInputStates(Base callback, String operationID, String userID, String conversationID);
    
    /**
     * getInputStates reads the states for a userID in a conversation, while this method sends a
     * boolean focus flag for one conversation.
     */
    public static native void changeInputStates(Base callback, String operationID, String conversationID, boolean focus);
    
    // 网络传输
    public static native void sendMessage(SendMsgCallBack callback, String operationID, String message, String recvID, String groupID, String offlinePushInfo, boolean isOnlineOnly);
    
    /**
     * Same signature as sendMessage, including the SendMsgCallBack instead of Base, so only the
     * method name selects this path.
     */
    public static native void sendMessageNotOss(SendMsgCallBack callback, String operationID, String message, String recvID, String groupID, String offlinePushInfo, boolean isOnlineOnly);
    
    public static native void typingStatusUpdate(Base callback, String operationID, String receiver, String msgTip);
    
    /**
     * appUnreadCount is an int and is passed on unchanged.
     */
    public static native void setAppBadge(Base callback, String operationID, int appUnreadCount);
    
    public static native void transferGroupOwner(Base callback, String operationID, String groupID, String newOwnerUserID);
    
    public static native void getFriendApplicationListAsApplicant(Base callback, String operationID);
    
    /**
     * Progress is reported on progress. The final result arrives on callback.
     */
    public static native void uploadLogs(Base callback, String operationID, long line, String ex, UploadLogProgress progress);
    
    /**
     * Returns a LoginMgr created on the native side; the public LoginMgr constructor is another
     * way to get one.
     */
    public static native LoginMgr newLoginMgr();
    
    /**
     * expireTime is a long, and this signature does not fix its unit.
     */
    public static native void updateFcmToken(Base callback, String operationID, String fcmToken, long expireTime);
}
