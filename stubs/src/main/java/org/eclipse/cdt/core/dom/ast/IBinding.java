package org.eclipse.cdt.core.dom.ast;

import org.eclipse.cdt.core.dom.ILinkage;

/**
 * Stand-in for Eclipse CDT's IBinding (org.eclipse.cdt.core, not on Maven Central): a named
 * entity of C/C++ code (function, type, variable, macro, ...).
 */
public interface IBinding {

	String getName();

	ILinkage getLinkage();
}
