package ro.evvono.pssdt.model.reflection;

/**
 * Depth-first visitor over definition elements with separate enter and leave calls.
 */
public interface IRfDefElementVisitor {
	/**
	 * Visit the specified element , and subsequently it's children. If you wish
	 * to stop, return false
	 * 
	 * @param element
	 * @return true to continue with children visiting
	 */
	boolean visitEntering(RfDefElement element) throws Exception;

	/**
	 * After children have been visited (or stopped by {@link #visitEntering(RfDefElement)}) ,
	 * the visitor will offer the leaving notice. If you wish to stop,
	 * return false.
	 * 
	 * <p>
	 * Note: Same element is offered for validation twice, first for entering and then for
	 * leaving. The only exception is the null element which signals the end of the entire
	 * iteration. In this case, only the {@linkplain #visitLeaving(RfDefElement)} is called.
	 * </p>
	 * 
	 * @param element
	 * @return true to continue with children visiting
	 */
	boolean visitLeaving(RfDefElement element) throws Exception;
}
