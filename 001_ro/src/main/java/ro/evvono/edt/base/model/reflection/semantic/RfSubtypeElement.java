package ro.evvono.edt.base.model.reflection.semantic;

import java.util.List;

import ro.evvono.edt.base.model.reflection.Determinant;
import ro.evvono.edt.base.model.reflection.RfDefElement;
import ro.evvono.edt.base.model.reflection.RfNamedElement;
import ro.evvono.edt.base.model.reflection.RfProject;
import ro.evvono.edt.base.model.reflection.RfStruct;

/**
 * Dummy field wrapping a struct type together with its subtype Determinant.
 */
public class RfSubtypeElement extends RfDummyField {

  /**
   * The wrapped element; when null the associated type is used instead
   */
  private RfNamedElement namedElement;

  /**
   * @param project
   * @param struct
   * @param associatedType - the associated type
   * @param determinant
   */
  public RfSubtypeElement(RfProject project, RfNamedElement struct, RfNamedElement associatedType,
      Determinant determinant) {
    // The struct is kept apart from the associated type so getNamedElement() can return it while
    // the type still drives getStruct().
    super(project, associatedType, determinant);
    this.namedElement = struct;
  }

  /**
   * @return the associated type as Struct
   */
  public RfStruct getStruct() {
    // The cast throws ClassCastException if the associated type is not an RfStruct.
    return (RfStruct) getAssociatedType();
  }

  /**
   * @return the subtype determinant
   */
  public Determinant getSubtypeDeterminant() {
    return getAssociatedTypeDeterminant();
  }

  /**
   * @return the namedElement, if it is null the associated type
   */
  @Override
  public RfNamedElement getNamedElement() {
    if (namedElement == null) {
      // A null struct argument falls back to the associated type, which must then be an
      // RfNamedElement.
      return (RfNamedElement) getAssociatedType();
    }

    return namedElement;
  }

  /**
   * @return getNamedElement().getLayers()
   */
  @Override
  public List<RfDefElement> getLayers() {
    // Layers and equality go through getNamedElement(), so both follow the same fallback.
    return getNamedElement().getLayers();
  }

  /**
   * @return getNamedElement().checkEquals(compared)
   */
  @Override
  public boolean checkEquals(Object compared) {
    return getNamedElement().checkEquals(compared);
  }
}
