package org.eclipse.cdt.core.dom.ast;

/**
 * Stand-in for Eclipse CDT's IFunctionType (org.eclipse.cdt.core, not on Maven Central).
 */
public interface IFunctionType extends IType {

	IType getReturnType();

	/**
	 * @return the parameter types in order, an empty array for no parameters
	 */
	IType[] getParameterTypes();
}
