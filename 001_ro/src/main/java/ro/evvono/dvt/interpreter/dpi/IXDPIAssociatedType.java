/*
 * Describes an associated type by its base type, its reflection field element, and the read and
 * write parameter strings built from it.
 */
package ro.evvono.dvt.interpreter.dpi;

import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;

public interface IXDPIAssociatedType {

    String asCmpWriteParam();

    String asCmpReadParam();

    String getBaseType();

    IRfAssociatedTypeElement getField();

}
