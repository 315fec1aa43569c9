/*
 * Declares two cloning operations that return Object and may throw checked exceptions.
 */
package ro.evvono.edt.base.model.reflection.ascomputed.base;

public interface IRfCloneable {
	
	Object clone_deep() throws Exception;
	
	Object clone_copy() throws Exception;
	
}
