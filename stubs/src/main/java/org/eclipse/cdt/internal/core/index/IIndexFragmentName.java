package org.eclipse.cdt.internal.core.index;

import org.eclipse.cdt.core.index.IIndexName;

/**
 * Stand-in for Eclipse CDT's IIndexFragmentName (org.eclipse.cdt.core, not on Maven Central): a
 * name of one fragment of the C index, which knows its binding.
 */
public interface IIndexFragmentName extends IIndexName {

	IIndexFragmentBinding getBinding();
}
