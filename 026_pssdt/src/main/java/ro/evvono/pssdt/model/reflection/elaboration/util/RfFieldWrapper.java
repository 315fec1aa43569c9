/*
 * Presents any named element as a predefined field. The name defaults to the element's
 * deduplicated name from ScenarioUtils, and the enclosing scope is copied from the wrapped
 * element. A block also supplies its constraint scope as the associated type. The data type and
 * the image are read from the wrapped element.
 */
package ro.evvono.pssdt.model.reflection.elaboration.util;

import org.eclipse.swt.graphics.Image;

import ro.evvono.pssdt.model.reflection.DataType;
import ro.evvono.pssdt.model.reflection.IRfAssociatedType;
import ro.evvono.pssdt.model.reflection.RfBlock;
import ro.evvono.pssdt.model.reflection.RfField;
import ro.evvono.pssdt.model.reflection.RfNamedElement;

public class RfFieldWrapper extends RfField {

  private RfNamedElement wrappedElement;

  /**
   * The super constructor gets null as its second argument, and only an RfBlock sets an associated
   * type afterwards. rfElement must be non-null, because it is dereferenced below.
   */
  public RfFieldWrapper(String str, RfNamedElement rfElement) {
    super(str, null);

    this.wrappedElement = rfElement;

    if (rfElement instanceof RfBlock) {
      setAssociatedType(((RfBlock) rfElement).getConstraintScope());
    }
    setEnclosingScope(rfElement.getEnclosingScope());
  }

  public RfFieldWrapper(RfNamedElement rfElement) {
    this(ScenarioUtils.getDeduplicateName(rfElement), rfElement);
  }

  public RfNamedElement getWrappedElement() {
    return wrappedElement;
  }

  @Override
  public boolean isPredefined() {
    return true;
  }

  @Override
  public DataType getDataType() {
    // Elements that do not carry an associated type have no data type, so null is returned.
    if (wrappedElement instanceof IRfAssociatedType) {
      return ((IRfAssociatedType) wrappedElement).getDataType();
    } else {
      return null;
    }
  }

  @Override
  public Image getImage() {
    return wrappedElement.getImage();
  }
}
