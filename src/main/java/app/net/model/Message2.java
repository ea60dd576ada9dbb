/*
 * Chat message data object; the four annotated fields map to numbered typed slots, while author
 * has no annotation.
 */
package app.net.model;

import rest.client.data.list.DataObject;

@DataObject.Type
public class Message2 extends DataObject {
  @DataObject.Field("0/string")
  public String id = "";
  @DataObject.Field("1/string")
  public String text = "";
  @DataObject.Field("2/string")
  public String userName = "";
  @DataObject.Field("3/int64")
  public long timestamp = 0;
  
  public User author = null;  
}
