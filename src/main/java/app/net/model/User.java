package app.net.model;

import e.a.k.b.e_2;

@e.a.k.b.f.a_2
public class User extends e_2 {
  /**
   * Field order on the wire is set by these index prefixes, not by declaration order.
   */
  @e.a.k.b.f.b_2("0/string")
  public String name = "";
  @e.a.k.b.f.b_2("1/string")
  public String id = "";      
}
