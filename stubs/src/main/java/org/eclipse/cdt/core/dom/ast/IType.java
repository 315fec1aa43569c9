package org.eclipse.cdt.core.dom.ast;

/**
 * Stand-in for Eclipse CDT's IType (org.eclipse.cdt.core, not on Maven Central): a C/C++ type.
 */
public interface IType {
}
