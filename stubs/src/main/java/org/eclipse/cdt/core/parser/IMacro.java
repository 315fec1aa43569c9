package org.eclipse.cdt.core.parser;

/**
 * Stand-in for Eclipse CDT's parser IMacro (org.eclipse.cdt.core, not on Maven Central): a
 * preprocessor macro definition.
 */
public interface IMacro {

	/**
	 * @return the replacement text of the macro
	 */
	char[] getExpansion();
}
