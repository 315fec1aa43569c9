package ro.evvono.etools.eparser.ascomputed;

import antlr.collections.AST;
import ro.evvono.etools.eparser.EModuleLexer;

/**
 * Runs the body of an as_computed macro met while parsing a module and returns the e text it expands to.
 */
public interface IAsComputedExecutionProvider
{
	/**
	 * Returns the e text the macro expands to; any exception thrown passes to the caller.
	 */
	String execute(String asComputedName, String asComputedKind, EModuleLexer module) throws Exception;

	/**
	 * Makes the code execute runs for the macro the given define ... as computed statement defines: patterns are
	 * the names of its pattern's placeholders, separators the separator of each repeated one (null for one not
	 * repeated).
	 */
	default void define(String asComputedName, String asComputedKind, AST define, String[] patterns, String[] separators)
	{
	}
}
