/*
 * Data object for a user with annotated name and id fields.
 */
package app.net.model;

import rest.client.data.list.DataObject;

@DataObject.Type
public class User extends DataObject {
  @DataObject.Field("0/string")
  public String name = "";
  @DataObject.Field("1/string")
  public String id = "";      
}
