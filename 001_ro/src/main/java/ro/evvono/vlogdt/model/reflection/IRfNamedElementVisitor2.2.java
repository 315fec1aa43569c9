package ro.evvono.vlogdt.model.reflection;

/**
 * <p>
 * It offers an enter/exit interface for visiting named elements.
 * </p>
 *
 */
public interface IRfNamedElementVisitor2 extends IRfNamedElementVisitor {

	/**
	 * Enter named element hook.
	 * 
	 * @param namedElement the named element in enter state for visiting
	 */
	void enterNamedElement(RfNamedElement namedElement) throws Exception;

	/**
	 * Exit named element hook
	 * 
	 * @param namedElement the named element in visited state
	 */
	void exitNamedElement(RfNamedElement namedElement) throws Exception;

	/**
	 * A flag indicating if the visiting process should continue.
	 * 
	 * @return true if visiting process can continue
	 */
	boolean shouldContinue();

}
