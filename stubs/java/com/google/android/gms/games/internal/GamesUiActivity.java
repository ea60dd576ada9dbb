package com.google.android.gms.games.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.Multiplayer;

import java.util.ArrayList;

/**
 * Stand-in for the Play Games service, which the registry does not serve: its screens, not
 * rebuilt. The sign-in screen signs the client's user in at once (one local player) and answers
 * RESULT_OK; the waiting room answers RESULT_OK once the room is connected; the opponent picker
 * picks the players signed in last on the other clients (GamesServer.friendsOf); the invitation
 * inbox accepts the oldest pending invitation; the others (the achievements, the leaderboards) show
 * nothing and close. A picker or inbox with nothing to pick closes with RESULT_CANCELED.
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
    public static final String EXTRA_MIN = "min";
    public static final String EXTRA_MAX = "max";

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
        } else if (SELECT_OPPONENTS.equals(action)) {
            ArrayList<String> picked = GamesServer.friendsOf(client, getIntent().getIntExtra(EXTRA_MAX, 0));
            if (picked.size() >= getIntent().getIntExtra(EXTRA_MIN, 1)) {
                setResult(RESULT_OK, new Intent().putStringArrayListExtra(Games.EXTRA_PLAYER_IDS, picked));
            } else {
                setResult(RESULT_CANCELED);
            }
        } else if (SHOW_INBOX.equals(action) && GamesServer.pendingInvitation(client) != null) {
            setResult(RESULT_OK, new Intent().putExtra(Multiplayer.EXTRA_INVITATION, GamesServer.pendingInvitation(client)));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
