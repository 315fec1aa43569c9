package org.eclipse.cdt.core.dom.ast;

/**
 * Stand-in for Eclipse CDT's IPointerType (org.eclipse.cdt.core, not on Maven Central).
 */
public interface IPointerType extends IType {

	/**
	 * @return the type pointed to
	 */
	IType getType();
}
