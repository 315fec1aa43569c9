package org.eclipse.cdt.core.index;

import org.eclipse.cdt.core.parser.IMacro;

/**
 * Stand-in for Eclipse CDT's IIndexMacro (org.eclipse.cdt.core, not on Maven Central): a macro
 * definition stored in the C index.
 */
public interface IIndexMacro extends IMacro, IIndexBinding {

	/**
	 * @return the name of the definition in its file
	 */
	IIndexName getDefinition();
}
