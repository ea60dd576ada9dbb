package com.google.android.gms.games.multiplayer;

/**
 * Stand-in for the Play Games service, which the registry does not serve: an invitation to a
 * real-time match.
 */
public interface Invitation {

    String getInvitationId();
}
