package ro.evvono.dvt.ls.workspaceSymbols;

import ro.evvono.dvt.model.reflection.ParserPath;

/**
 * Objects that extend this interface are used to provide specific
 * way to handle workspace symbols for each language available in DVT
 *
 */
public interface ILSWorkspaceSymbolsManager {
	/**
	 * Return parser path of a node
	 * @param object
	 */
	public ParserPath getParserPath(Object object);
}
