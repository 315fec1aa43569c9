/*
 * Exception that hands the hid object to its superclass and also keeps the name of a given parent
 * element.
 */
package ro.evvono.dvt.model.reflection.semantic.extension;

import ro.evvono.dvt.model.reflection.IRfNamedElement;

public class ConstructorCallInConstantFunctionException extends IllegalRangeException {

  private static final long serialVersionUID = 1L;

  private String parentClassName;

  public ConstructorCallInConstantFunctionException(IHidObject hidObject, IRfNamedElement parent) {
    super(hidObject);
    // The name is copied once here, so parent must not be null.
    this.parentClassName = parent.getName();
  }

  public String getParentClassName() {
    return parentClassName;
  }

}
