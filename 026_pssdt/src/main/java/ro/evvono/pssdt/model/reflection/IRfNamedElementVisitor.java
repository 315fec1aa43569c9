package ro.evvono.pssdt.model.reflection;

/**
 * Visitor over named elements; returning true stops the walk, the inverse of IRfDefElementVisitor.
 */
public interface IRfNamedElementVisitor {
	/**
	 * Visit the specified element. If you wish to stop, send true response.
	 * 
	 * @param element
	 * @return
	 */
	boolean visit(RfNamedElement element);
}
