package ro.evvono.etools.eparser.ascomputed;

import ro.evvono.etools.eparser.EModuleLexer;

/**
 * Runs the body of an as_computed macro met while parsing a module and returns the e text it expands to.
 */
public interface IAsComputedExecutionProvider
{
	String execute(String asComputedName, String asComputedKind, EModuleLexer module) throws Exception;
}
