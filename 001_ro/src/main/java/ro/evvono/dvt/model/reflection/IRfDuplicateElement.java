/*
 * Adds no members to the named-element contract, so it acts only as a type tag that code can test
 * for.
 */
package ro.evvono.dvt.model.reflection;

@SuppressWarnings("javadoc")
public interface IRfDuplicateElement extends IRfNamedElement
{

	
}
