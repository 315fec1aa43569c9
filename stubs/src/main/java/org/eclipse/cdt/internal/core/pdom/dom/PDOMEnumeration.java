package org.eclipse.cdt.internal.core.pdom.dom;

import org.eclipse.cdt.core.dom.ast.IType;
import org.eclipse.cdt.internal.core.pdom.PDOM;

/**
 * Part of the stand-in for Eclipse CDT's C index (org.eclipse.cdt.core, not on Maven Central): an
 * enumeration; its enumerators are its children.
 */
public class PDOMEnumeration extends PDOMBinding implements IType {

	public PDOMEnumeration(PDOM pdom, PDOMLinkage linkage, String name) {
		super(pdom, linkage, name);
	}

	@Override
	public String toString() {
		return "enum " + getName();
	}
}
