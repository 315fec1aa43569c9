package org.eclipse.cdt.core.dom.ast;

/**
 * Stand-in for Eclipse CDT's ITypedef (org.eclipse.cdt.core, not on Maven Central).
 */
public interface ITypedef extends IBinding, IType {

	/**
	 * @return the type the typedef names
	 */
	IType getType();
}
