package org.eclipse.cdt.internal.core.pdom.dom;

import org.eclipse.cdt.core.dom.ast.cpp.ICPPClassType;
import org.eclipse.cdt.internal.core.pdom.PDOM;

/**
 * Part of the stand-in for Eclipse CDT's C index (org.eclipse.cdt.core, not on Maven Central): a
 * C++ class, struct or union; fields, methods and nested types are its children.
 */
public class PDOMCPPClassType extends PDOMCompositeType implements ICPPClassType {

	public PDOMCPPClassType(PDOM pdom, PDOMLinkage linkage, String name, int key) {
		super(pdom, linkage, name, key);
	}
}
