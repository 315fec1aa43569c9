/*
 * Concrete macros view on top of MacrosViewCommon. Each method here either does nothing, returns
 * null or false, or delegates to a method that returns null, so the view supplies no label
 * provider, model, tree, iterator or search data. Project, data container and active state come
 * from the base class.
 */
package ro.evvono.dvt.ui.views.lazy.views.macros;

import org.eclipse.jface.viewers.ILabelProvider;

import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.ui.views.BuildEvents;
import ro.evvono.dvt.ui.views.lazy.tree.IDVTModel;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTree;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTreeIteratorType;
import ro.evvono.dvt.ui.views.lazy.tree.utils.ILazyTreeTestUtils;
import ro.evvono.dvt.utils.StringMatcher;

/**
 * java implementation for macros view
 */
public class MacrosView extends MacrosViewCommon{

	@Override
	public void onBuildEvent(BuildEvents eventType) {

	}

	public void clearView() {

	}

	@Override
	public ILabelProvider getTreeLabelProvider() {
		return null;
	}

	@Override
	public ILabelProvider getLabelProvider() {
		// Delegates to getTreeLabelProvider, which returns null here.
		return getTreeLabelProvider();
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
	public boolean isFiltered() {
		// Stays false whatever is passed to enableFiltering.
		return false;
	}

	public void enableFiltering(boolean enable) {

	}

	@Override
	public void resetView() {

	}

	@Override
	public IDVTModel getModel(Class<? extends IDVTModel> modelInterface) {
		return null;
	}

	public ILabelProvider createLabelProvider() {
		return null;
	}

	@Override
	public LazyTreeIteratorType getIteratorType() {
		return null;
	}

	@Override
	public Objection getObjection() {
		return null;
	}

	public MacrosViewTestUtils getTestUtils() {
		return null;
	}

	public String getDisplayName() {
		return null;
	}

	protected String getContextId() {
		return null;
	}

	public void setFilterRegex(String newRegex) {

	}

	@Override
	public LazyTree getLazyTree() {
		return null;
	}

	@Override
	public ILazyTreeTestUtils getLazyTreeTestUtils() {
		// Delegates to getTestUtils, so the result is null.
		return getTestUtils();
	}

}
