/*
 * Holds an ElementPath and a named element; the constructor sets both, this class never reassigns
 * them, and the two getters return them as given.
 */
package ro.evvono.vlogdt.typeparametersinfo;

import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.typeparametersinfo.ITypeParametersInfoWrapper;

public class TypeParametersInfoWrapper implements ITypeParametersInfoWrapper {
  private ElementPath bcPath;
  private IRfNamedElement namedElement;

  /**
   * Neither argument is checked for null.
   */
  public TypeParametersInfoWrapper(ElementPath bcPath, IRfNamedElement namedElement) {
    this.bcPath = bcPath;
    this.namedElement = namedElement;
  }

  @Override
  public ElementPath getBcPath() {
    return bcPath;
  }

  @Override
  public IRfNamedElement getNamedElement() {
    return namedElement;
  }
}
