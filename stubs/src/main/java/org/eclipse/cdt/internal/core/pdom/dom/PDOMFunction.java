package org.eclipse.cdt.internal.core.pdom.dom;

import org.eclipse.cdt.core.dom.ast.IFunction;
import org.eclipse.cdt.core.dom.ast.IFunctionType;
import org.eclipse.cdt.internal.core.pdom.PDOM;

/**
 * Part of the stand-in for Eclipse CDT's C index (org.eclipse.cdt.core, not on Maven Central): a
 * function (or C++ method) with its type.
 */
public class PDOMFunction extends PDOMBinding implements IFunction {

	private final IFunctionType fType;

	public PDOMFunction(PDOM pdom, PDOMLinkage linkage, String name, IFunctionType type) {
		super(pdom, linkage, name);
		fType = type;
	}

	@Override
	public IFunctionType getType() {
		return fType;
	}
}
