package ro.evvono.vlogdt.model.reflection;

/**
 * <p>
 * Visitor for RfDefElement instances.
 * </p>
 *
 */
public interface IRfDefElementVisitor {

	/**
	 * Test if this element should be entered by the visitor.
	 */
	boolean preVisit(RfDefElement defElementToVisit) throws Exception;

	/**
	 * Enter the RfDefElement in the visitor.
	 */
	void visit(RfDefElement defElement) throws Exception;

	/**
	 * Exit the RfDefElement in the visitor.
	 */
	void postVisit(RfDefElement defElement) throws Exception;

	public interface IRfDefElementVisitor2 extends IRfDefElementVisitor {

		/**
		 * Called for each child def after the child is entered, with the parent def it was
		 * reached from; the walk runs over a copy of the children, so the child may be removed.
		 */
		void visitChild(RfDefElement parent, RfDefElement child) throws Exception;

	}

}
