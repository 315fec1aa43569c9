package ro.evvono.vlogdt.linter.api.model;

/**
 * @ingroup elements
 * 
 *          The IScalarType interface represents the objects adopted by the types having a
 *          predefined representation. The interface denotes items representing indirect dependencies
 *          of the types able to supply the elaborated form of their definition.
 * 
 */
public interface IScalarType extends IElement, IType {
}
