package ro.evvono.edt.base.model.reflection.semantic;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.edt.base.model.reflection.IRfAssociatedType;
import ro.evvono.edt.base.model.reflection.RfProject;

/**
 * Dummy field that wraps an associated type element and exposes it as its named element
 * {@link #getNamedElement()}.
 * 
 */
public class RfSemanticUnsafe extends RfDummyField {

  /**
   * Held separately from the dummy field's own type. The superclass receives only the associated
   * type, while this keeps the wrapping element.
   */
  private IRfNamedElement namedElement;

  public RfSemanticUnsafe(RfProject project, IRfAssociatedType associatedType) {
    super(project, associatedType.getAssociatedType());
    // The cast requires the associated-type element to also be an IRfNamedElement. Any other
    // implementation throws ClassCastException at construction.
    namedElement = (IRfNamedElement) associatedType;
  }

  @Override
  public String getSignature() {
    // Always null; this dummy field has no signature of its own.
    return null;
  }

  /**
   * Return the represented named element.
   */
  @Override
  public IRfNamedElement getNamedElement() {
    return namedElement;
  }

}
