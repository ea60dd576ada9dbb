/*
 * Triangle index range read by drawElements; every field starts at -1 until assigned.
 */
package app.model;

public class ElementRange {
  public int index;
  public int offset;
  public int count;

  public ElementRange () {
    super();
    this.index = -1;
    this.offset = -1;
    this.count = -1;
  }
}
