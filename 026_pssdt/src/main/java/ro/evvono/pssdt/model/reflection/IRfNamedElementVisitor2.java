package ro.evvono.pssdt.model.reflection;

/**
 * Adds hooks around each visit; as in visit, true means stop.
 */
public interface IRfNamedElementVisitor2 extends IRfNamedElementVisitor{
	/**
	 * Call before the visit of an element. If you wish to stop, send true
	 * response.
	 * 
	 * @param element
	 * @return
	 */
	boolean preVisit(RfNamedElement element) throws Exception;
	
	/**
	 * Call after the visit of an element. If you wish to stop, send true
	 * response.
	 * 
	 * @param element
	 * @return
	 */
	boolean postVisit(RfNamedElement element) throws Exception;
	
	/**
	 * Visit function calls
	 * 
	 * @return
	 */
	boolean visitFunctionCalls();
}
