package ro.evvono.edt.base.model.reflection.semantic;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.edt.base.model.reflection.IRfAssociatedType;
import ro.evvono.edt.base.model.reflection.RfProject;

/**
 * Wraps an IRfAssociatedType as a dummy field of its associated type.
 */
public class RfSemanticUnsafe extends RfDummyField {

  /**
   * The wrapped element, returned by getNamedElement()
   */
  private IRfNamedElement namedElement;

  public RfSemanticUnsafe(RfProject project, IRfAssociatedType associatedType) {
    // The dummy field's type is the associated type of the wrapped element, while the element
    // itself is kept for getNamedElement().
    super(project, associatedType.getAssociatedType());
    this.namedElement = associatedType;
  }

  /* (non-Javadoc)
   * @see ro.evvono.edt.base.model.reflection.semantic.RfDummyField#getSignature()
   */
  @Override
  public String getSignature() {
    // No signature exists for this wrapper.
    return null;
  }

  /* (non-Javadoc)
   * @see ro.evvono.edt.base.model.reflection.semantic.RfDummyField#getNamedElement()
   */
  @Override
  public IRfNamedElement getNamedElement() {
    return namedElement;
  }

}
