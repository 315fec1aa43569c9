package org.eclipse.cdt.core.index;

import org.eclipse.cdt.core.dom.ast.IBinding;

/**
 * Stand-in for Eclipse CDT's IIndexBinding (org.eclipse.cdt.core, not on Maven Central): a binding
 * stored in the C index.
 */
public interface IIndexBinding extends IBinding {
}
