package app.net.model;

import e.a.k.b.e_2;

@e.a.k.b.f.a_2
public class RoomSnapshot extends e_2 {
  /**
   * Users arrive as a keyed map and messages as an ordered array.
   */
  @e.a.k.b.f.b_2("0/map/ref")
  public e_2.c_2<User> users = new e_2.c_2<>(User.class);
  
  @e.a.k.b.f.b_2("1/array/ref")
  public e_2.a_2<Message2> messages = new e_2.a_2<>(Message2.class);
  
}
