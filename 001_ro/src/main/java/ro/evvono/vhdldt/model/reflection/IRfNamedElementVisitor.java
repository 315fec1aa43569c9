package ro.evvono.vhdldt.model.reflection;

/**
 * Visitor of VHDL named elements; a false from visit stops the walk.
 */
public interface IRfNamedElementVisitor {

	/**
	 * Return true to go on with the walk.
	 */
	public boolean visit(RfNamedElement namedElement);
}
