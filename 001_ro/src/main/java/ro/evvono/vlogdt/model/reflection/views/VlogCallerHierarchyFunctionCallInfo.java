package ro.evvono.vlogdt.model.reflection.views;

/**
 * Value holder for the depth of a function call in the hierarchy and whether the call is
 * recursive.
 */
public class VlogCallerHierarchyFunctionCallInfo{

	private int depth;
	private boolean isRecursive;
	
	/**
	 * @param depth how deep into the hierarchy the call to the function is
	 * @param isRecursive whether the call is recursive
	 */
	public VlogCallerHierarchyFunctionCallInfo (int depth, boolean isRecursive){
		this.depth = depth;
		this.isRecursive = isRecursive;
	}

	/**
	 * 
	 * @return the depth at which the function call occurs. 
	 */
	public int getDepth() {
		return depth;
	}

	/**
	 * 
	 * @return whether the call is recursive. 
	 */
	public boolean isRecursive() {
		return isRecursive;
	}
	
	
}
