/*
 * Checks the argument of a variadic option for VCS-compatible tools: it consumes the next token,
 * splits it on "+" and checks each part against a fixed set of values, returning null when no
 * token remains.
 */
package ro.evvono.dvt.buildconfig;

import antlr.Token;

import java.util.Arrays;
import java.util.HashSet;

class CMPragmaHandler implements IVarArgsHandler {

	private final static HashSet<String> VALID_VALUES = new HashSet<String>(Arrays.asList(
			new String[] {
					"off",
					"basic",
					"advanced",
					"solver",
					"diag"
			}
		));
	
	@Override
	public boolean acceptsTool(IBuildConfigParserConstants.ToolCompat compat) {
		return IBuildConfigParserConstants.vcsToolCompat.contains(compat);
	}

	@Override
	public boolean acceptsArgument(String token) {
		return VALID_VALUES.contains(token);
	}

	@Override
	public VarArgsHandlerStatus handleArgument(final String option, final BuildConfigParser parser) {
		// For other tools the option itself is returned with false, and no token is consumed.
		if (!acceptsTool(parser.getToolCompat())) {
			return new VarArgsHandlerStatus(option, false);
		}
		
		Token nextToken = parser.consumeNextToken();
		if (null == nextToken) {
			return null;
		}
		
		// Example: "basic+diag" passes and the full text is returned with false; "basic+full"
		// returns a status holding "full" with true.
		String[] split = nextToken.getText().split("\\+");
		for (String str: split) {
			if (!acceptsArgument(str)) {
				return new VarArgsHandlerStatus(str, true);
			}
		}
		
		return new VarArgsHandlerStatus(nextToken.getText(), false);
		
	}

}
