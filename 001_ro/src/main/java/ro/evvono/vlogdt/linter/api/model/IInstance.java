package ro.evvono.vlogdt.linter.api.model;

/** 
 * @ingroup elements
 * 
 *          The IInstance interface represents the objects adopted by the instances having a
 *          declarative character(program instances,module instances,interface instances, generate
 *          instances).The interface denotes items generated at elaboration of the design
 *          hierarchy.The interface denotes items representing indirect dependencies of the instance
 *          type and not an instantiation of it.
 * 
 */

public interface IInstance extends ISourceElement {
	
	/**
	 * @return The type of the instance.
	 */
	public IType getType();

}
