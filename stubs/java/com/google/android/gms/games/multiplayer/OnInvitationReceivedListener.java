package com.google.android.gms.games.multiplayer;

/**
 * Stand-in for the Play Games service, which the registry does not serve: what hears of
 * invitations arriving for the signed-in player.
 */
public interface OnInvitationReceivedListener {

    void onInvitationReceived(Invitation invitation);

    void onInvitationRemoved(String invitationId);
}
