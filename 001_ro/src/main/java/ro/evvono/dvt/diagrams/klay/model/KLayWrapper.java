package ro.evvono.dvt.diagrams.klay.model;

import de.cau.cs.kieler.core.kgraph.impl.KGraphDataImpl;

/**
 * Simple class that wraps elements that need to be passed to the KLay framework, but do not have a direct
 * equivalent in KLay metamodel.
 */
public class KLayWrapper extends KGraphDataImpl {
  
  /**
   * May hold null, since wrap accepts any object without checking it.
   */
  private final Object value;
  
  private KLayWrapper(Object value) {
    this.value = value;
  }
  
  /**
   * Warning: use only as a last resource (it would usually be better to have a field of the desired type in the
   * {@link KLayWrapper} class)! 
   * 
   * @return the value wrapped inside {@link KLayWrapper} (or null if none)
   */
  public Object getValue() {
    return this.value;
  }
  
  /**
   * Wraps the given value in a {@link KLayWrapper}.
   */
  public static KLayWrapper wrap(Object value) {
    return new KLayWrapper(value);
  }

  /**
   * Tries to cast this.value to given class {@code expectedClass}
   * @param expectedClass the class to cast to
   * @return the value after cast, or null if no cast can be done
   */
  public <T> T castTo(Class <T> expectedClass) {
    // A null class yields null instead of an exception, matching the failed cast case.
    if (expectedClass==null) {
      return null;
    }
    // isInstance is false for a null value, so a wrapped null always returns null here.
    if (!expectedClass.isInstance(this.value)) {
      return null;
    }

    return expectedClass.cast(this.value);
  }
}
