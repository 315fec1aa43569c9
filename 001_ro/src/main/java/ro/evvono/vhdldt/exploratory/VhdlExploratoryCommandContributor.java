/*
 * VHDL contributor that takes scanning, scope resolution and outline paths from its base class,
 * while its own exploration hooks do nothing: both explore methods return false, and reset,
 * configure and prepare are empty.
 */
package ro.evvono.vhdldt.exploratory;

import antlr.CharScanner;
import antlr.Token;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.exploratory.BaseExplorationCommand;
import ro.evvono.dvt.exploratory.IXPLConfig;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.ui.editor.DVTEditor;

public class VhdlExploratoryCommandContributor extends	VhdlExploratoryCommandContributorCommon {

	@Override
	public boolean exploreNested(BaseExplorationCommand baseExplorer, CharScanner scanner, DVTEditor editor, Token token,
			IRfNamedElementAndScope parentScope) {
		return false;
	}

	@Override
	public boolean explore(BaseExplorationCommand baseExplorer, CharScanner scanner, DVTEditor editor, Token token,
			IRfNamedElementAndScope parentScope) {
		return false;
	}

	@Override
	public void reset() {
	}

	@Override
	public List<LinkedHashMap<String, Object>> getRows() {
		// Callers get null here, not an empty list.
		return null;
	}

	@Override
	public void configure(Map<String, Object> config) {
	}

	@Override
	public void prepare(IXPLConfig config, DVTEditor editor, Token atToken, BaseExplorationCommand cmd) {
	}
}
