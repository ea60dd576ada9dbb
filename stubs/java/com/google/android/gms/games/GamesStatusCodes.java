package com.google.android.gms.games;

/**
 * Stand-in for the Play Games service, which the registry does not serve: the status codes
 * of its answers.
 */
public final class GamesStatusCodes {

    public static final int STATUS_OK = 0;
    public static final int STATUS_SNAPSHOT_NOT_FOUND = 4000;
    public static final int STATUS_REAL_TIME_ROOM_NOT_JOINED = 7004;

    private GamesStatusCodes() {
    }
}
