package ro.evvono.msdldt.model.reflection;

/**
 * An adapter class for DefElementVisitors.
 * <p>
 * By default every element is entered and left.
 * </p>
 *
 */
public abstract class RfDefElementVisitorAdapter implements IRfDefElementVisitor {

	/**
	 * Single hook for entering; subclasses override it to cut off the descent below an element by
	 * returning false.
	 */
	public boolean visit(RfDefElement defElement) {
		return true;
	}

	@Override
	public boolean visitLeaving(RfDefElement defElement) throws Exception {
		return true;
	}

	@Override
	public boolean visitEntering(RfDefElement defElement) throws Exception {
		// Returning false stops the whole walk in accept, not just this subtree.
		return visit(defElement);
	}

}
