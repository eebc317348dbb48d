/*
 * Call-signaling events as JSON strings: invitations received, cancelled or timed out, invitees
 * accepting or rejecting, also on another device, hang-ups, and room participants connecting or
 * disconnecting.
 */
package branovo;

/**
 * signaling listener
 */
public interface OnSignalingListener {
    void onHangUp(String data);
    void onInvitationCancelled(String data);
    void onInvitationTimeout(String data);
    void onInviteeAccepted(String data);
    void onInviteeAcceptedByOtherDevice(String data);
    void onInviteeRejected(String data);
    void onInviteeRejectedByOtherDevice(String data);
    void onReceiveNewInvitation(String data);
    void onRoomParticipantConnected(String data);
    void onRoomParticipantDisconnected(String data);
}
