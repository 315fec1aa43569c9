/*
 * Concrete types view whose overrides do nothing: every getter returns null except isFiltered,
 * which returns false, and the setters, refresh, resetView, clearFilters and setIterator have
 * empty bodies. View id, view kinds, data container, project and the active flag come from
 * TypesViewCommon.
 */
package ro.evvono.dvt.ui.views.lazy.views.types;

import java.util.List;

import org.eclipse.jface.viewers.ILabelProvider;

import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.ui.views.BuildEvents;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.lazy.tree.AbstractTreeIterator;
import ro.evvono.dvt.ui.views.lazy.tree.IDVTModel;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTree;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTreeIteratorType;
import ro.evvono.dvt.ui.views.lazy.tree.utils.ILazyTreeTestUtils;
import ro.evvono.dvt.utils.StringMatcher;

public class TypesView extends TypesViewCommon {

	@Override
	public void onBuildEvent(BuildEvents buildEvent) { }

	@Override
	public void resetView() {
	}

	@Override
	public ILabelProvider getTreeLabelProvider() {
		return null;
	}

	@Override
	public StringMatcher[] getTreeSearchSegments() {
		return null;
	}

	@Override
	public boolean[] getTreeSearchStrictness() {
		return null;
	}

	@Override
	public String getTreeSearchPort() {
		return null;
	}

	/**
	 * Callers receive null, not an empty list, for any wrapper.
	 */
	@Override
	public List<String> getMemberNames(IDVTElementWrapper wrapper) {
		return null;
	}

	@Override
	public boolean isFiltered() {
		return false;
	}

	@Override
	public void setFiltered(boolean active) {
	}

	public void clearFilters() {
	}

	@Override
	public IDVTModel getModel(Class<? extends IDVTModel> modelClass) {
		return null;
	}

	@Override
	public ILabelProvider getLabelProvider() {
		return null;
	}

	@Override
	public void refresh() {
	}

	@Override
	public LazyTreeIteratorType getIteratorType() {
		return null;
	}

	@Override
	public Objection getObjection() {
		return null;
	}

	@Override
	public ILazyTreeTestUtils getTestUtils() {
		return null;
	}

	@Override
	public void setIterator(AbstractTreeIterator iterator) {
	}

	/**
	 * getViewTitle does not call computeViewTitle and setViewTitle stores nothing, so the title is
	 * always null.
	 */
	public String getViewTitle() {
		return null;
	}

	protected String computeViewTitle() {
		return null;
	}

	public void setViewTitle(String title) {
	}

	@Override
	public LazyTree getLazyTree() {
		return null;
	}

}
