/*
 * Describes one workspace-symbol search for the symbol collector: the client's query, only type
 * and macro symbols, and the project the LS manager holds.
 */
package ro.evvono.dvt.ls.workspaceSymbols;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.preferences.LSPreferencesManager;
import ro.evvono.dvt.symbolcollector.DVTSymbolKind;
import ro.evvono.dvt.symbolcollector.ISymbolCollectorRequest;
import ro.evvono.dvt.ui.actions.guifilters.GUIFiltersHandler;

public class WorkspaceSymbolsRequest implements ISymbolCollectorRequest {

	private final String query;
	private final int maxSymbols;
	private final boolean preferenceFlag;
	
	private static final DVTSymbolKind[] SUPPORTED_KINDS = { DVTSymbolKind.TYPE, DVTSymbolKind.MACRO };
	
	
	/**
	 * The symbol limit and the filtering flag are read once here, so preference changes after
	 * construction do not affect this request.
	 */
	protected WorkspaceSymbolsRequest(String query) {
		this.query = query;
		this.maxSymbols = LSPreferencesManager.INSTANCE.getCurrentPreferenceValueAsInt(
				"DVT.workspaceSymbols.maximumNumberOfSymbols");
		this.preferenceFlag = GUIFiltersHandler.isFilteringEnabled();
	}

	@Override
	public String getQuery() {
		return query;
	}

	@Override
	public IProject getProject() {
		return LSManager.INSTANCE.getIProject();
	}

	@Override
	public DVTSymbolKind[] getSymbolKinds() {
		return SUPPORTED_KINDS;
	}

	/**
	 * Unlike the snapshot fields, cancellation is read live from the workspace symbols manager on
	 * every call.
	 */
	@Override
	public boolean isCancelled() {
		return WorkspaceSymbolsManager.INSTANCE.isWorkspaceSymbolsCanceled();
	}

	@Override
	public int getMaxCount() {
		return this.maxSymbols;
	}

	@Override
	public boolean isFilterOnly() {
		return this.preferenceFlag;
	}

}
