package com.google.android.gms.games;

/**
 * Stand-in for the Play Games service, which the registry does not serve: the player signed
 * in on a client.
 */
public interface Player {

    String getPlayerId();

    String getDisplayName();
}
