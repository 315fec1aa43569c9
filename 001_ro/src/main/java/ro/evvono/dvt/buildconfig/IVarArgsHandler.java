/*
 * Handles extra arguments for the tools it accepts, returning a status to the parser.
 */
package ro.evvono.dvt.buildconfig;

interface IVarArgsHandler
{
	public boolean acceptsTool(IBuildConfigParserConstants.ToolCompat tc);
	public boolean acceptsArgument(String arg);
	public VarArgsHandlerStatus handleArgument(String arg, BuildConfigParser parser);
}
