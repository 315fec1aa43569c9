/*
 * Float width and height pair stored as KGraph data.
 */
package ro.evvono.dvt.diagrams.klay.model;

import de.cau.cs.kieler.core.kgraph.impl.KGraphDataImpl;

public class KLaySize extends KGraphDataImpl {
  public float width;
  public float height;

  private KLaySize(float width, float height) {
    this.width = width;
    this.height = height;
  }

  public static KLaySize create(float width, float height) {
    return new KLaySize(width, height);
  }
  
  @Override
  public String toString() {
    // Height prints first: width 40 and height 10 give "(10.0 | 40.0)".
    return "(" + this.height + " | " + this.width + ")";
  }

}
