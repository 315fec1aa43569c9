package org.eclipse.cdt.internal.core.pdom.dom;

import org.eclipse.cdt.core.dom.ast.IField;
import org.eclipse.cdt.core.dom.ast.IType;
import org.eclipse.cdt.internal.core.pdom.PDOM;

/**
 * Part of the stand-in for Eclipse CDT's C index (org.eclipse.cdt.core, not on Maven Central): a
 * field of a struct, union or class.
 */
public class PDOMField extends PDOMBinding implements IField {

	private final IType fType;

	public PDOMField(PDOM pdom, PDOMLinkage linkage, String name, IType type) {
		super(pdom, linkage, name);
		fType = type;
	}

	@Override
	public IType getType() {
		return fType;
	}
}
