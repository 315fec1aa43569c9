package ro.evvono.dvt.typeparametersinfo;

import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfNamedElement;

/**
 * What a type parameter resolves to: the design path where the type was found, and the type.
 */
public interface ITypeParametersInfoWrapper {

	ElementPath getBcPath();

	IRfNamedElement getNamedElement();
}
