package ro.evvono.vlogdt.linter.api.model;

/** 
 * @ingroup elements
 * 
 *          The IElaboratedInstance interface represents the objects generated at elaboration of the design
 *          hierarchy. The interface denotes items representing a run-time instantiation of the
 *          design.
 * 
 */
public interface IElaboratedInstance extends ISourceElement {
	
	/**
	 * @return The type of the instance.
	 */
	public IType getType();
	
	/**
	 * @return The absolute path of the instance maintained in the design hierarchy(module instances
	 *         and generate block instances).
	 */
	public String getHierarchyPath();
	
	/**
	 * @return The relative path of the instance maintained in the design hierarchy(module instances
	 *         and generate block instances).
	 */
	public String getRelativeHierarchyPath();

}
