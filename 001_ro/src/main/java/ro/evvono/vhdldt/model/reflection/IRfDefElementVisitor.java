package ro.evvono.vhdldt.model.reflection;

/**
 * Depth-first visitor over definition elements, with separate enter and leave calls.
 */
public interface IRfDefElementVisitor
{
	/**
	 * Called before the children of the element are visited.
	 * 
	 * @return true to go on with the children, false to stop
	 */
	public boolean visitEntering(RfDefElement element) throws Exception;

	/**
	 * Called after the children of the element were visited.
	 * 
	 * @return true to go on with the traversal, false to stop
	 */
	public boolean visitLeaving(RfDefElement element) throws Exception;
}
