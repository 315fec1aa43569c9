package ro.evvono.vlogdt.model.reflection;

/**
 * Adapter class for {@link IRfDefElementVisitor}.
 * 
 */
public abstract class RfDefElementVisitorAdapter implements IRfDefElementVisitor {
	/**
	 * @see IRfDefElementVisitor#preVisit(ro.evvono.vlogdt.model.reflection.RfDefElement)
	 */
	@Override
	public boolean preVisit(RfDefElement defElement) {
		// Returning true by default lets the visit continue into every element; the visit and
		// post-visit hooks do nothing.
		return true;
	}

	@Override
	public void postVisit(RfDefElement defElement) throws Exception {
	}

	@Override
	public void visit(RfDefElement defElement) throws Exception {
	}
}
