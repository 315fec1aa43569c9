package org.eclipse.cdt.internal.core.pdom.dom;

import org.eclipse.cdt.core.index.IIndexMacro;
import org.eclipse.cdt.core.index.IIndexName;
import org.eclipse.cdt.internal.core.pdom.PDOM;

/**
 * Stand-in for Eclipse CDT's PDOMMacro (org.eclipse.cdt.core, not on Maven Central): one #define
 * of an indexed file, with its parameters and replacement text.
 */
public class PDOMMacro extends PDOMBinding implements IIndexMacro {

	private final String fParameters;
	private final char[] fExpansion;

	/**
	 * @param parameters
	 *            "(a, b)" for a function-style macro, null otherwise
	 */
	public PDOMMacro(PDOM pdom, PDOMLinkage linkage, String name, String parameters, String expansion) {
		super(pdom, linkage, name);
		fParameters = parameters;
		fExpansion = expansion.toCharArray();
	}

	@Override
	public char[] getExpansion() {
		return fExpansion.clone();
	}

	/**
	 * @return "(a, b)" for a function-style macro, null otherwise
	 */
	public String getParameters() {
		return fParameters;
	}

	@Override
	public IIndexName getDefinition() {
		return getNames().isEmpty() ? null : getNames().get(0);
	}

	@Override
	public String toString() {
		return getName() + (fParameters == null ? "" : fParameters);
	}
}
