package app.net.model;

import e.a.k.b.e_2;

@e.a.k.b.f.a_2
public class Message2 extends e_2 {
  @e.a.k.b.f.b_2("0/string")
  public String id = "";
  @e.a.k.b.f.b_2("1/string")
  public String text = "";
  @e.a.k.b.f.b_2("2/string")
  public String userName = "";
  @e.a.k.b.f.b_2("3/int64")
  public long timestamp = 0;
  
  /**
   * Not annotated like the other fields, so it is never filled from the wire and stays null unless
   * set locally.
   */
  public User author = null;  
}
