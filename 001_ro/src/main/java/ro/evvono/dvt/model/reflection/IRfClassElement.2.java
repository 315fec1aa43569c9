package ro.evvono.dvt.model.reflection;

import java.util.Collection;
import java.util.Collections;

import ro.evvono.dvt.interpreter.XValueHolderFactory;

public interface IRfClassElement extends IRfTypeElement {

  /**
   * @return the parent class of this class
   */
  public IRfClassElement getParent();

  /**
   * @return the generic class for this class
   */
  public IRfClassElement getGenericClass();
  
  /**
   * Implementations must answer this; the interface gives no default.
   */
  public boolean hasPortListParameters();
  
  /**
   * @param cName
   * @param includeUvmBaseParams
   * @return true if this is a child of the expected component
   */
  public default boolean isChildOf(String cName, boolean includeUvmBaseParams) {
    return false;
  }
  
  /**
   * @param xFactory the element factory
   * 
   * @return true if this entity has to have a constructor but has not
   */
  public default boolean xRuntimeElabMissingConstructor(XValueHolderFactory xFactory) {
    return false;
  }
  
  
  /**
   * @param parent the parent class name
   * @return true if this is derived from the parent class
   */
  public boolean xHasParent(String parent);
  
  public default boolean xIsDynamicTypeMailbox () {
    return false;
  };
  
  /**
   * Returns false by default; implementations that walk getParent should check this first so they
   * do not loop forever.
   */
  public default boolean hasCircularInheritance() {
    return false;
  }
  
  /**
   * Returns an empty list rather than null, so callers can iterate over it directly.
   */
  public default Collection<IRfNamedElement> getVisibleMembers(boolean recursive) {
    return java.util.Collections.emptyList();
  }
}
