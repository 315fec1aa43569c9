/*
 * Holds a TCPathPoint for a trace-connections view element. The point is fixed at construction.
 */
package ro.evvono.dvt.ui.trace.connections;

import ro.evvono.dvt.ui.trace.connections.model.TCPathPoint;
import ro.evvono.dvt.ui.trace.connections.model.TCStatement;

public class WhyViewElement {
  public final TCPathPoint pathPoint;

  public WhyViewElement(TCPathPoint pathPoint, TCStatement.TCStatementKind kind) {
    this.pathPoint = pathPoint;
  }

  public WhyViewElement(TCPathPoint pathPoint) {
    this.pathPoint = pathPoint;
  }

  public TCStatement getStatement() {
    return null;
  }
}
