package org.eclipse.cdt.internal.core.pdom.dom;

import org.eclipse.cdt.core.dom.ast.IType;
import org.eclipse.cdt.internal.core.pdom.PDOM;

/**
 * Part of the stand-in for Eclipse CDT's C index (org.eclipse.cdt.core, not on Maven Central): a
 * global variable.
 */
public class PDOMVariable extends PDOMBinding {

	private final IType fType;

	public PDOMVariable(PDOM pdom, PDOMLinkage linkage, String name, IType type) {
		super(pdom, linkage, name);
		fType = type;
	}

	public IType getType() {
		return fType;
	}
}
