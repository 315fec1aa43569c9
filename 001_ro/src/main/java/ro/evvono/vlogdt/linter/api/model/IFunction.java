/*
 * Method kind that adds a return type and a virtual flag.
 */
package ro.evvono.vlogdt.linter.api.model;

public interface IFunction extends IMethod {

	public IType getReturnType();
	
	public boolean isVirtual();
}
