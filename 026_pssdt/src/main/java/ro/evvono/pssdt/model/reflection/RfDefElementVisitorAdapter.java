/*
 * Default visitor whose entering and leaving callbacks both continue traversal. visitEntering
 * forwards to visit, the single override point.
 */
package ro.evvono.pssdt.model.reflection;

/**
 * Def element visitor adapter.
 * 
 */
public abstract class RfDefElementVisitorAdapter implements IRfDefElementVisitor {

	public boolean visit(RfDefElement scopeElement) {
		return true;
	}

	@Override
	public boolean visitLeaving(RfDefElement scopeElement) throws Exception {
		return true;
	}

	@Override
	public boolean visitEntering(RfDefElement scopeElement) throws Exception {
		return visit(scopeElement);
	}

}
