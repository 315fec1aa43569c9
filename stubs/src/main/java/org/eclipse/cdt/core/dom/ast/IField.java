package org.eclipse.cdt.core.dom.ast;

/**
 * Stand-in for Eclipse CDT's IField (org.eclipse.cdt.core, not on Maven Central): a field of a
 * struct, union or class.
 */
public interface IField extends IBinding {

	IType getType();
}
