/*
 * Mutable holder for a room snapshot session, a list of user entries, and a list of credentials.
 */
package app.net.session;

import rest.client.Session;

import app.net.model.RoomSnapshot;

import java.util.ArrayList;

public class SessionState {
  public Session<RoomSnapshot> snapshot = null;
  public ArrayList<UserEntry> users = new ArrayList<>();
  public ArrayList<Credentials> messages = new ArrayList<>();
}
