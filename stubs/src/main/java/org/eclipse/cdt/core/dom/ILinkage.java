package org.eclipse.cdt.core.dom;

/**
 * Stand-in for Eclipse CDT's ILinkage (org.eclipse.cdt.core, not on Maven Central): the language
 * linkage, C or C++, that a binding of the C index belongs to.
 */
public interface ILinkage {

	int CPP_LINKAGE_ID = 1;
	int C_LINKAGE_ID = 2;

	int getLinkageID();

	String getLinkageName();
}
