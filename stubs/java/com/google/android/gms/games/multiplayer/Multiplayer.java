package com.google.android.gms.games.multiplayer;

/**
 * Stand-in for the Play Games service, which the registry does not serve: the key under which the
 * invitation inbox returns the invitation the player accepted.
 */
public interface Multiplayer {

    String EXTRA_INVITATION = "invitation";
}
