package org.eclipse.cdt.core.dom.ast;

/**
 * Stand-in for Eclipse CDT's IFunction (org.eclipse.cdt.core, not on Maven Central).
 */
public interface IFunction extends IBinding {

	IFunctionType getType();
}
