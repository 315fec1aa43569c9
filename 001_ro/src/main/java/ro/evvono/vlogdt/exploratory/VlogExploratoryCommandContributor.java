/*
 * Contributes no exploration results: both explore methods report false, getRows returns null, and
 * the reset, prepare and configure hooks do nothing. The lexer, scope resolution, token filtering,
 * outline paths and preference handling come from the common base.
 */
package ro.evvono.vlogdt.exploratory;

import antlr.CharScanner;
import antlr.Token;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.exploratory.BaseExplorationCommand;
import ro.evvono.dvt.exploratory.IXPLConfig;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.ui.editor.DVTEditor;

public class VlogExploratoryCommandContributor extends VlogExploratoryCommandContributorCommon {

	/**
	 * No command or token is ever matched here.
	 */
	@Override
	public boolean explore(BaseExplorationCommand command, CharScanner charScanner,
			DVTEditor editor, Token attemptedToken, IRfNamedElementAndScope enclosingElement) {

		return false;
	}

	@Override
	public boolean exploreNested(BaseExplorationCommand command, CharScanner charScanner,
			DVTEditor editor, Token attemptedToken, IRfNamedElementAndScope enclosingElement) {

		return false;
	}

	@Override
	public void reset() {
	}

	@Override
	public void prepare(IXPLConfig config, DVTEditor editor, Token attemptedToken,
			BaseExplorationCommand activeCommand) {
	}

	@Override
	public List<LinkedHashMap<String, Object>> getRows() {
		// Callers receive null, not an empty list.
		return null;
	}

	@Override
	public void configure(Map<String, Object> commandArgs) {
	}
}
