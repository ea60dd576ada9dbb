package com.google.android.gms.games.multiplayer;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for the Play Games service, which the registry does not serve: the invitation
 * calls (Games.Invitations). Inviting friends goes through the service's own screens, which are not
 * rebuilt, so no invitation arrives in this process.
 */
public interface Invitations {

    /** The invitations inbox; it is not rebuilt: the stand-in screen closes at once. */
    Intent getInvitationInboxIntent(GoogleApiClient apiClient);

    void registerInvitationListener(GoogleApiClient apiClient, OnInvitationReceivedListener listener);
}
