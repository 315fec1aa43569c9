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
	boolean shouldVisit(RfDefElement defElementToVisit) throws Exception;

	/**
	 * Enter the RfDefElement in the visitor.
	 */
	void enterDefElement(RfDefElement defElement) throws Exception;

	/**
	 * Exit the RfDefElement in the visitor.
	 */
	void exitDefElement(RfDefElement defElement) throws Exception;

	public interface IRfDefElementVisitor2 extends IRfDefElementVisitor {

		/**
		 * By default a change is reported only as an exit of the new element; the old one is not
		 * passed on.
		 */
		default void visitChanged(RfDefElement oldElement, RfDefElement newElement) throws Exception {
			exitDefElement(newElement);
		}

	}

}
