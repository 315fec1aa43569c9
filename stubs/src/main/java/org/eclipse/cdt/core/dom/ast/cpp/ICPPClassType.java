package org.eclipse.cdt.core.dom.ast.cpp;

import org.eclipse.cdt.core.dom.ast.ICompositeType;

/**
 * Stand-in for Eclipse CDT's ICPPClassType (org.eclipse.cdt.core, not on Maven Central): a C++
 * class, struct or union.
 */
public interface ICPPClassType extends ICompositeType {

	int k_class = 3;
}
