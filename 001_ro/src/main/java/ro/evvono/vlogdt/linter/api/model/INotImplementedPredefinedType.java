package ro.evvono.vlogdt.linter.api.model;

/**
 * @ingroup package
 * 
 *          The NotImplementedPredefinedType denotes an expected but  {@link INotImplementedPredefinedType} not
 *          implemented in the current implementation of the application. It serves as an extensibility mechanism
 *          so that specific items (types, packages,...) can be added in future 
 *          if needed. NotImplemented objects have no behavior.
 * 
 */

public interface INotImplementedPredefinedType extends IElement, IType {

}
