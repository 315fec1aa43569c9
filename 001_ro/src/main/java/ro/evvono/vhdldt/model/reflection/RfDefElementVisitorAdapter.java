package ro.evvono.vhdldt.model.reflection;

/**
 * 
 * Adapter for the traversing scopes interface
 *
 */
public abstract class RfDefElementVisitorAdapter implements IRfDefElementVisitor {

	/**
	 * Visit the element
	 * 
	 * @param defElement the def element
	 * @return true if the elements below should be visited (returns true in default implementation)
	 */
	public boolean visit(RfDefElement defElement) {
		// by default return true - we continue the traversing
		return true;
	}

	/**
	 * Called when the visiting of an element is finished
	 * 
	 * @param scopeElement the scope
	 * @return returns true in default implementation
	 */
	@Override
	public boolean visitLeaving(RfDefElement scopeElement) throws Exception {
		// by default return true - we continue the traversing
		return true;
	}

	/**
	 * Entering an element runs the overridable visit hook, so subclasses override visit rather
	 * than visitEntering.
	 */
	@Override
	public boolean visitEntering(RfDefElement scopeElement) throws Exception {
		return visit(scopeElement);
	}

}
