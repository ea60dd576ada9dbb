/*
 * Element ranges that share one material, chosen by materialIndex, which starts at -1 until
 * assigned.
 */
package app.model;

import java.util.ArrayList;
import java.util.List;

public class ElementGroup {
  public List<ElementRange> ranges;
  public int materialIndex;

  public ElementGroup () {
    super();
    this.ranges = new ArrayList<ElementRange>();
    this.materialIndex = -1;
  }

}
