package org.eclipse.cdt.core.dom.ast;

/**
 * Stand-in for Eclipse CDT's ICompositeType (org.eclipse.cdt.core, not on Maven Central): a struct
 * or union.
 */
public interface ICompositeType extends IBinding, IType {

	int k_struct = 1;
	int k_union = 2;

	int getKey();

	/**
	 * @return the fields in declaration order
	 */
	IField[] getFields();
}
