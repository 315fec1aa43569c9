/*
 * Callback that receives one named element and returns a boolean to its caller.
 */
package ro.evvono.vlogdt.model.reflection;

public interface IRfNamedElementVisitor {

	public boolean visit(RfNamedElement namedElement);
}
