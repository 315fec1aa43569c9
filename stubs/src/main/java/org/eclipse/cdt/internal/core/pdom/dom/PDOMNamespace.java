package org.eclipse.cdt.internal.core.pdom.dom;

import org.eclipse.cdt.core.dom.ast.cpp.ICPPNamespace;
import org.eclipse.cdt.internal.core.pdom.PDOM;

/**
 * Part of the stand-in for Eclipse CDT's C index (org.eclipse.cdt.core, not on Maven Central): a
 * C++ namespace; its members are its children.
 */
public class PDOMNamespace extends PDOMBinding implements ICPPNamespace {

	public PDOMNamespace(PDOM pdom, PDOMLinkage linkage, String name) {
		super(pdom, linkage, name);
	}
}
