/*
 * Pairs a User with a flag for whether it is connected.
 */
package app.net.session;

import app.net.model.User;

public class UserEntry {
  public User user = null;
  public boolean connected = false;
}
