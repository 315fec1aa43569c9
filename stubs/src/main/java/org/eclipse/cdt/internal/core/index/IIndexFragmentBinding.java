package org.eclipse.cdt.internal.core.index;

import org.eclipse.cdt.core.index.IIndexBinding;

/**
 * Stand-in for Eclipse CDT's IIndexFragmentBinding (org.eclipse.cdt.core, not on Maven Central): a
 * binding of one fragment (project database) of the C index.
 */
public interface IIndexFragmentBinding extends IIndexBinding {
}
