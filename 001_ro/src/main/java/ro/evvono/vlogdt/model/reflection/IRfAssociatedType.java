/*
 * Exposes an element's data type and derives its associated type name from that type. When there
 * is no data type, the name is an empty string.
 */
package ro.evvono.vlogdt.model.reflection;

import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;

public interface IRfAssociatedType extends IRfAssociatedTypeElement {

  @Override
  DataType getDataType();

  IRfNamedElement getAssociatedTypeInGenericScope();

  @Override
  default String getAssociatedTypeName(String generic, String nonGeneric) {
    final DataType dataType = getDataType();
    return (dataType != null) ? dataType.getTypeName(generic, nonGeneric) : "";
  }
}
