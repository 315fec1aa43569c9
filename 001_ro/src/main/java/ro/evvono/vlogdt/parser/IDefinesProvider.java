package ro.evvono.vlogdt.parser;

import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;

/**
 * Source of macro definitions for macro expansion: the parser's state while a file is parsed, or a
 * file instance afterwards.
 */
public interface IDefinesProvider
{
	/**
	 * @return the macro currently defined under the given name, or null when it is not defined
	 */
	VlogMacroInfo getSimpleDefine(String macroName);

	/**
	 * @return the tool compatibility that decides how macro texts are expanded
	 */
	IBuildConfigParserConstants.ToolCompat getToolCompat();
}
