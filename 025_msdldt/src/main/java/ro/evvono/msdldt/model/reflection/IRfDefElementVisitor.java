package ro.evvono.msdldt.model.reflection;

/**
 * Interface for a visitor object to work with definition elements.
 */
public interface IRfDefElementVisitor {
	// for tree traversal control
	public boolean visitEntering(RfDefElement element) throws Exception;
	/**
	 * The boolean return values control the traversal.
	 */
	public boolean visitLeaving(RfDefElement element) throws Exception;
}
