/*
 * Callbacks a GameClient listener gets for connection, user, message, refresh and error events.
 */
package app.net.client;

import app.net.model.User;

public interface ClientListener {
  void onConnected();

  void onDisconnected();

  void onNewMessage(String userName, String text);

  void onUserAdded(User user);

  void onUserRemoved(User user);

  void onRefresh();

  void onError(String error);
}
