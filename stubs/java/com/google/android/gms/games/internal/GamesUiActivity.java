package com.google.android.gms.games.internal;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the Play Games service, which the registry does not serve: its screens, not
 * rebuilt. The sign-in screen signs the client's user in at once (one local player) and answers
 * RESULT_OK; the waiting room answers RESULT_OK once the room is connected; the others (the
 * achievements, the leaderboards, the invitation inbox, picking opponents) show nothing and close.
 */
public class GamesUiActivity extends Activity {

    public static final String SIGN_IN = "com.google.android.gms.games.SIGN_IN";
    public static final String SHOW_ACHIEVEMENTS = "com.google.android.gms.games.VIEW_ACHIEVEMENTS";
    public static final String SHOW_LEADERBOARDS = "com.google.android.gms.games.VIEW_LEADERBOARDS";
    public static final String SHOW_INBOX = "com.google.android.gms.games.SHOW_INVITATIONS";
    public static final String SELECT_OPPONENTS = "com.google.android.gms.games.SELECT_OPPONENTS";
    public static final String WAITING_ROOM = "com.google.android.gms.games.SHOW_REAL_TIME_WAITING_ROOM";

    public static final String EXTRA_CLIENT = "client";
    public static final String EXTRA_ROOM = "room";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String action = getIntent().getAction();
        int client = getIntent().getIntExtra(EXTRA_CLIENT, -1);
        if (SIGN_IN.equals(action)) {
            GamesServer.signIn(client);
            setResult(RESULT_OK);
        } else if (WAITING_ROOM.equals(action)) {
            RoomServer.INSTANCE.whenConnected(client, getIntent().getStringExtra(EXTRA_ROOM), new Runnable() {
                @Override
                public void run() {
                    setResult(RESULT_OK);
                    finish();
                }
            });
            return;
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
