/*
 * Maps three option names to their variable-argument handlers. handle delegates to the matching
 * handler, or passes the text through unchanged with proceed true when no handler matches.
 */
package ro.evvono.dvt.buildconfig;

import com.google.common.collect.ImmutableMap;

import java.util.Map;

/**
 * Dispatches options that take variable arguments to their handlers.
 */
public class VarArgsCompatibilityUtils implements IBuildConfigParserConstants {

	/**
	 * The table is fixed when the class loads, and its keys match only the exact option text.
	 */
	private static final Map<String, IVarArgsHandler> HANDLERS = ImmutableMap.of(
			"-xlrm", new XLRMHandler(),
			"-cm_pragma", new CMPragmaHandler(),
			"-precompile", new PrecompilePragmaHandler());

	public static boolean hasHandler(String text) {
		return HANDLERS.containsKey(text);
	}

	private static IVarArgsHandler getHandler(String text) {
		return HANDLERS.get(text);
	}

	public static VarArgsHandlerStatus handle(String handledString, BuildConfigParser buildConfigParser) {
		if (hasHandler(handledString)) {
			return getHandler(handledString).handleArgument(handledString, buildConfigParser);
		}
		
		return new VarArgsHandlerStatus(handledString, true);
	}

}
