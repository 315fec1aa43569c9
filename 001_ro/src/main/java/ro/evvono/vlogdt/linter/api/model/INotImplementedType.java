package ro.evvono.vlogdt.linter.api.model;

/**
 * @ingroup package
 * 
 *          The NotImplementedType denotes an expected but  {@link INotImplementedType} not
 *          implemented in the current implementation of the application. It serves as an extensibility mechanism
 *          so that specific items (types, packages,...) can be added in future 
 *          if needed. NotImplementedTypes objects have no behavior.
 * 
 */

public interface INotImplementedType extends ISourceElement, IType {

}
