package ro.evvono.vhdldt.model.reflection;

/**
 * Adds hooks before and after each element (a false from either stops the walk) and a switch for
 * walking into function calls.
 */
public interface IRfNamedElementVisitor2 extends IRfNamedElementVisitor {

	public boolean preVisit(RfNamedElement namedElement) throws Exception;

	public boolean postVisit(RfNamedElement namedElement) throws Exception;

	public boolean visitFunctionCalls();
}
