/*
 * Default visitor that returns true from each visit hook and false from visitFunctionCalls, so a
 * subclass overrides only the hooks it needs.
 */
package ro.evvono.pssdt.model.reflection;

public class RfNamedElementVisitor2Adapter implements IRfNamedElementVisitor2 {

	@Override
	public boolean visit(RfNamedElement namedElement) {
		return true;
	}

	@Override
	public boolean preVisit(RfNamedElement namedElement) throws Exception {
		return true;
	}

	@Override
	public boolean postVisit(RfNamedElement namedElement) throws Exception {
		return true;
	}

	@Override
	public boolean visitFunctionCalls() {
		return false;
	}

}
