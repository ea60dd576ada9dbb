/*
 * Plain holder for a key and a value string, both empty by default.
 */
package app.net.session;

public class Credentials {
  public String key = "";
  public String value = "";
}
