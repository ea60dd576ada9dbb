/*
 * Room state data object holding a keyed list of users and an indexed list of messages, stored as
 * references.
 */
package app.net.model;

import rest.client.data.list.DataObject;

@DataObject.Type
public class RoomSnapshot extends DataObject {
  @DataObject.Field("0/map/ref")
  public DataObject.KeyedList<User> users = new DataObject.KeyedList<>(User.class);
  
  @DataObject.Field("1/array/ref")
  public DataObject.IndexedList<Message2> messages = new DataObject.IndexedList<>(Message2.class);
  
}
