/*
 * Supplies a default IRfNamedElementVisitor2 whose visit, preVisit and postVisit return true and
 * whose visitFunctionCalls returns false, so subclasses override only the hooks they need.
 */
package ro.evvono.vhdldt.model.reflection;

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
