package org.eclipse.cdt.internal.core.pdom.dom;

import org.eclipse.cdt.core.dom.ast.IType;
import org.eclipse.cdt.core.dom.ast.ITypedef;
import org.eclipse.cdt.internal.core.pdom.PDOM;

/**
 * Part of the stand-in for Eclipse CDT's C index (org.eclipse.cdt.core, not on Maven Central): a
 * typedef and the type it names.
 */
public class PDOMTypedef extends PDOMBinding implements ITypedef {

	private IType fType;

	public PDOMTypedef(PDOM pdom, PDOMLinkage linkage, String name) {
		super(pdom, linkage, name);
	}

	@Override
	public IType getType() {
		return fType;
	}

	public void setType(IType type) {
		fType = type;
	}
}
