package com.google.android.gms.games.multiplayer;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for the Play Games service, which the registry does not serve: the invitation
 * calls (Games.Invitations). A room made for invited players sends each of them an invitation,
 * which their registered listeners hear of and their inbox offers.
 */
public interface Invitations {

    /** The invitations inbox: the stand-in screen accepts the oldest pending invitation, if any. */
    Intent getInvitationInboxIntent(GoogleApiClient apiClient);

    void registerInvitationListener(GoogleApiClient apiClient, OnInvitationReceivedListener listener);
}
