package com.google.android.gms.games.multiplayer.realtime;

/**
 * Stand-in for the Play Games service, which the registry does not serve: what hears the
 * messages the other participants send.
 */
public interface RealTimeMessageReceivedListener {

    void onRealTimeMessageReceived(RealTimeMessage message);
}
