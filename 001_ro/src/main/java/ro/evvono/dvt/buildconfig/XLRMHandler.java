package ro.evvono.dvt.buildconfig;

import antlr.Token;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Handles XLRM flags. Some flags are known here, but additional ones may be discovered later.
 * Therefore any argument that is not a known flag is accepted when the tool compatibility matches.
 */
class XLRMHandler implements IVarArgsHandler {
	
	private static final HashSet<String> KNOWN_FLAGS = new HashSet<String>(Arrays.asList(new String[] {
		"uniq_prior_final",
		"alt_retain", 
		"gd_pulseprop", 
		"gd_pulsewarn",
		"coerce-nettype",
		"module_xmr",
		"floating_pnt_constraint"
	}));

	@Override
	public boolean isToolCompatHandled(IBuildConfigParserConstants.ToolCompat toolCompat) {
		return IBuildConfigParserConstants.vcsToolCompat.contains(toolCompat);
	}

	@Override
	public boolean isKnownArg(String varArg) {
		return KNOWN_FLAGS.contains(varArg);}

	@Override
	public VarArgsHandlerStatus handle(String currentTokenText, BuildConfigParser buildConfigParser) {
		if (!isToolCompatHandled(buildConfigParser.getToolCompat2())) {
			return new VarArgsHandlerStatus(currentTokenText, false);

		} else {
			Token nextToken = buildConfigParser.peekNextToken();
			if (nextToken == null) {
				return null;
			}
			
			if (!isKnownArg(nextToken.getText())) {
				// The current argument is successfully consumed
				return new VarArgsHandlerStatus(nextToken.getText(), true);
				
			} else {
				// Allow this argument to be tried the next parsing iteration with other argument handler 
				return new VarArgsHandlerStatus(nextToken.getText(), false);
			}
		}
	}
}
