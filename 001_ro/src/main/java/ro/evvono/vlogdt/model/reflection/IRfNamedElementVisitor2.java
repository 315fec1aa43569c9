package ro.evvono.vlogdt.model.reflection;

/**
 * Adds start and end callbacks around each element and a switch for descending into children.
 */
public interface IRfNamedElementVisitor2 extends IRfNamedElementVisitor {

  void endElement(RfNamedElement namedElement) throws Exception;
  
  void startElement(RfNamedElement namedElement)  throws Exception ;
  
  boolean shouldVisitChildren();


	/**
	 * Enter named element hook.
	 * 
	 * @param namedElement the named element in enter state for visiting
	 */
	default void enterNamedElement(RfNamedElement namedElement) throws Exception
	{
		startElement(namedElement);
	}

	/**
	 * Exit named element hook
	 * 
	 * @param namedElement the named element in visited state
	 */
	default void exitNamedElement(RfNamedElement namedElement) throws Exception
	{
		endElement(namedElement);
	}

	/**
	 * A flag indicating if the visiting process should continue.
	 * 
	 * @return true if visiting process can continue
	 */
	default boolean shouldContinue()
	{
		return true;
	}
}
