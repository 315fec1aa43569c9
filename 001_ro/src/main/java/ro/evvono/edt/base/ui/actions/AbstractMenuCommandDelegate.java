/*
 * Menu-command delegate base that answers every wrapper-level capability query with false, so a
 * view built on it offers none of these actions until a subclass overrides the matching method.
 * Element-level checks come from the common parent, which this class extends unchanged. The one
 * query that does not answer on its own is canTrace, which defers to canToggleGrouping.
 */
package ro.evvono.edt.base.ui.actions;

import ro.evvono.dvt.ui.views.IDVTElementWrapper;

/**
 * Default implementation that disables all wrapper actions.
 */
public abstract class AbstractMenuCommandDelegate extends AbstractMenuCommandDelegateCommon {

	@Override
	public boolean canExpand(IDVTElementWrapper wrapper) {
		return false;
	}

	@Override
	public boolean canRename(IDVTElementWrapper wrapper) {
		return false;
	}

	@Override
	public boolean canExport(IDVTElementWrapper wrapper) {
		return false;
	}

	@Override
	public boolean canImport(IDVTElementWrapper wrapper) {
		return false;
	}

	@Override
	public boolean canDelete(IDVTElementWrapper wrapper) {
		return false;
	}

	@Override
	public boolean canShowInDesignView(IDVTElementWrapper wrapper, String menuPostfix) {
		return false;
	}

	@Override
	public boolean canNavigateToDefinition(IDVTElementWrapper wrapper) {
		return false;
	}

	@Override
	public boolean canRemoveFromWatch(IDVTElementWrapper wrapper) {
		return false;
	}

	@Override
	public boolean canCloseView(IDVTElementWrapper wrapper, String menuPostfix) {
		return false;
	}

	private boolean isEnabledFor(final IDVTElementWrapper wrapper, final String name) {
		return false;
	}

	@Override
	public boolean canCopyPath(IDVTElementWrapper wrapper) {
		return false;
	}

	@Override
	public boolean canShowLog(IDVTElementWrapper wrapper) {
		return false;
	}

	@Override
	public boolean canPasteValue(IDVTElementWrapper wrapper) {
		return false;
	}

	@Override
	public boolean canShowSource(IDVTElementWrapper wrapper) {
		return false;
	}

	@Override
	public boolean canActivateView(IDVTElementWrapper wrapper, String menuPostfix) {
		return false;
	}

	@Override
	public boolean canFilter(IDVTElementWrapper wrapper) {
		return false;
	}

	@Override
	public boolean canBreak(IDVTElementWrapper wrapper) {
		return false;
	}

	@Override
	public boolean canSelectAll(IDVTElementWrapper wrapper) {
		return false;
	}

	@Override
	public boolean canRefresh(IDVTElementWrapper wrapper) {
		return false;
	}

	@Override
	public boolean canSort(IDVTElementWrapper wrapper) {
		return false;
	}

	@Override
	public boolean canToggleGrouping(IDVTElementWrapper wrapper) {
		return false;
	}

	/**
	 * Tracing follows grouping: a subclass that overrides canToggleGrouping to return true for a
	 * wrapper turns on canTrace for it too, unless canTrace is overridden as well.
	 */
	@Override
	public boolean canTrace(IDVTElementWrapper wrapper) {
		return canToggleGrouping(wrapper);
	}


}
