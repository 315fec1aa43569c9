package org.eclipse.cdt.internal.core.model.ext;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.ISourceReference;

/**
 * Stand-in for Eclipse CDT's ICElementHandle (org.eclipse.cdt.core, not on Maven Central): a C model
 * element made from a name of the C index.
 */
public interface ICElementHandle extends ICElement, ISourceReference {
}
