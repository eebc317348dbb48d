/*
 * Group events as JSON strings: group info changes and dismissal, members added, deleted or
 * changed, joined groups added or deleted, and join applications added, accepted, rejected or
 * deleted.
 */
package branovo;

/**
 * group listener
 */
public interface OnGroupListener {
    void onGroupApplicationAccepted(String data);
    void onGroupApplicationAdded(String data);
    void onGroupApplicationDeleted(String data);
    void onGroupApplicationRejected(String data);
    void onGroupDismissed(String data);
    void onGroupInfoChanged(String data);
    void onGroupMemberAdded(String data);
    void onGroupMemberDeleted(String data);
    void onGroupMemberInfoChanged(String data);
    void onJoinedGroupAdded(String data);
    void onJoinedGroupDeleted(String data);
}
