package org.eclipse.cdt.internal.core.pdom.dom;

import org.eclipse.cdt.internal.core.pdom.PDOM;

/**
 * Part of the stand-in for Eclipse CDT's C index (org.eclipse.cdt.core, not on Maven Central): a
 * value of an enumeration.
 */
public class PDOMEnumerator extends PDOMBinding {

	private final long fValue;

	public PDOMEnumerator(PDOM pdom, PDOMLinkage linkage, String name, long value) {
		super(pdom, linkage, name);
		fValue = value;
	}

	public long getValue() {
		return fValue;
	}
}
