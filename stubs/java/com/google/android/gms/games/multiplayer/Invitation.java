package com.google.android.gms.games.multiplayer;

import android.os.Parcelable;

/**
 * Stand-in for the Play Games service, which the registry does not serve: an invitation to a
 * real-time match; the invitation inbox hands it back in its result.
 */
public interface Invitation extends Parcelable {

    String getInvitationId();
}
