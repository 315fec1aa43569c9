package org.eclipse.cdt.core.dom.ast;

/**
 * Stand-in for Eclipse CDT's IArrayType (org.eclipse.cdt.core, not on Maven Central).
 */
public interface IArrayType extends IType {

	/**
	 * @return the element type
	 */
	IType getType();
}
