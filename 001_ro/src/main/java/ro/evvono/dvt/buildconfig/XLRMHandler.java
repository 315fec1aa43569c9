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
	public boolean acceptsTool(IBuildConfigParserConstants.ToolCompat value) {
		return IBuildConfigParserConstants.VCS_TOOLS.contains(value);
	}
	
	@Override
	public boolean acceptsArgument(String id) {
		return KNOWN_FLAGS.contains(id);		
	}

	@Override
	public VarArgsHandlerStatus handleArgument(String handledString, BuildConfigParser buildConfigParser) {
		VarArgsHandlerStatus status = null;
		String newHandledString = null;

		if (!acceptsTool(buildConfigParser.getToolCompat())) {
			return new VarArgsHandlerStatus(handledString, false);
		}
		// Looks ahead first, so an unknown flag after -xlrm is left for the normal parser.
		if (!acceptsArgument(buildConfigParser.peekNextTokenText())) {
			// not a known flag: no new token is consumed
			return new VarArgsHandlerStatus(handledString, false);
		}
		Token newToken = buildConfigParser.consumeNextToken();

		// Null means no token could be consumed. Callers must handle a null status.
		if (newToken == null) {
			return null;
		}
		newHandledString = newToken.getText();

		// This branch is reached only after the same text passed acceptsArgument on peek, so
		// proceed is false unless peek and consume disagree.
		if (!acceptsArgument(newToken.getText())) {
			// not a known flag: proceed with normal parsing
			status = new VarArgsHandlerStatus(newHandledString, true);
		} else {
			// known flag: keep handling
			status = new VarArgsHandlerStatus(newHandledString, false);
		}

		return status;
	}
}
