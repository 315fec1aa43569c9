package org.eclipse.cdt.core.dom.ast;

/**
 * Stand-in for Eclipse CDT's IQualifierType (org.eclipse.cdt.core, not on Maven Central): a type
 * with const and/or volatile qualifiers.
 */
public interface IQualifierType extends IType {

	IType getType();

	boolean isConst();

	boolean isVolatile();
}
