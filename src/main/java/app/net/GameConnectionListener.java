package app.net;

import rest.client.Session;

import app.net.model.Message2;
import app.net.model.RoomSnapshot;
import app.net.model.User;

/**
 * Callbacks from GameConnection; each call is made only while a view is attached.
 */
public interface GameConnectionListener {


    void onConnected(Session<RoomSnapshot> session);

    void onUserRefresh();

    void onNewMessage(Message2 msg);

    void onMessageRemoved(Message2 msg);

    void onUserAdded(User value);

    void onUserRemoved(User value);

    void onDisconnected(boolean loading);

    void onError(String error);

}
