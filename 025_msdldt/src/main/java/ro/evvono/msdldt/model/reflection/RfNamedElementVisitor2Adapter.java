/*
 * No-op base for IRfNamedElementVisitor2: every visit callback returns true and visitFunctionCalls
 * returns false, so subclasses override only what they need.
 */
package ro.evvono.msdldt.model.reflection;

public class RfNamedElementVisitor2Adapter implements IRfNamedElementVisitor2 {
	public boolean visit(RfNamedElement namedElement) {
		return true;
	}
	
	public boolean preVisit(RfNamedElement namedElement) throws Exception {
		return true;
	}
	
	public boolean postVisit(RfNamedElement namedElement) throws Exception {
		return true;
	}

	public boolean visitFunctionCalls() {
		return false;
	}

	
}
