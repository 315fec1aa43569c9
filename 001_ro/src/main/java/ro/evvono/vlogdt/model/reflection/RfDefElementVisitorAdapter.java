package ro.evvono.vlogdt.model.reflection;

/**
 * Adapter class for {@link IRfDefElementVisitor}.
 * 
 */
public abstract class RfDefElementVisitorAdapter implements IRfDefElementVisitor {
	/**
	 * @see IRfDefElementVisitor#visit(ro.evvono.vlogdt.model.reflection.RfDefElement)
	 */
	@Override
	public boolean visit(RfDefElement defElement) {
		// Returning true by default lets the visit continue into every element; the pre- and
		// post-visit hooks do nothing.
		return true;
	}

	@Override
	public void postVisit(RfDefElement defElement) throws Exception {
	}

	@Override
	public void preVisit(RfDefElement defElement) throws Exception {
	}
}
