/*
 * Identifies an event control by name and evaluator so it can serve as a hash key.
 */
package ro.evvono.dvt.model.reflection.assertion;

import java.util.Objects;

import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;

/**
 * Class used to identify a event control operator.
 */
public class XEventControlKey {

  private final String name;
  /**
   * Kept only so it can be read back; it is not part of the key's identity.
   */
  private final IHidOperator eventControlOp;
  private final IHidEvaluator evaluator;

  public XEventControlKey(String name, IHidOperator eventControlOp, IHidEvaluator eval) {
    this.name = name;
    this.eventControlOp = eventControlOp;
    this.evaluator = eval;
  }

  /**
   * Hash and equality use only the name and the evaluator. Two keys that differ only in their
   * event control operator are therefore equal, and one replaces the other in a map.
   */
  @Override
  public int hashCode() {
    return Objects.hash(name, evaluator);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    } else if (!(obj instanceof XEventControlKey)) {
      return false;
    }

    XEventControlKey other = (XEventControlKey) obj;

    return Objects.equals(name, other.name) && Objects.equals(evaluator, other.evaluator);
  }

  public IHidOperator getEventControlOp() {
    return eventControlOp;
  }
  
  public IHidEvaluator getEvaluator() {
    return evaluator;
  }

}
