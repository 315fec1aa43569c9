package org.eclipse.cdt.core.dom.ast.cpp;

import org.eclipse.cdt.core.dom.ast.IBinding;

/**
 * Stand-in for Eclipse CDT's ICPPNamespace (org.eclipse.cdt.core, not on Maven Central).
 */
public interface ICPPNamespace extends IBinding {
}
