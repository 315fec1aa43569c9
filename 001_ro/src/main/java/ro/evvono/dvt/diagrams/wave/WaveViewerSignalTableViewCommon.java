/*
 * Base for the signals table views: it fixes the view id, view kinds, iterator type and objection,
 * and holds the model and the visibility state. Filtering, searching, data containers and test
 * utilities are switched off, since their setters do nothing and their getters return false or
 * null, and subclasses supply the color blending.
 */
package ro.evvono.dvt.diagrams.wave;

import java.util.EnumSet;
import java.util.List;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.graphics.RGB;

import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.ViewDataContainer;
import ro.evvono.dvt.ui.views.ViewKind;
import ro.evvono.dvt.ui.views.lazy.tree.IModel;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTreeIteratorType;
import ro.evvono.dvt.ui.views.lazy.tree.utils.ILazyTreeTestUtils;
import ro.evvono.dvt.ui.views.lazy.views.DVTLazyView;

public abstract class WaveViewerSignalTableViewCommon extends DVTLazyView {

	/**
	 * The Eclipse ViewPart ID.
	 */
	public static final String viewId = "ro.evvono.dvt.ui.views.WaveViewerSignalTableView";

	/**
	 * The view kinds of this part.
	 */
	public static final EnumSet<ViewKind> viewKinds = EnumSet.of(ViewKind.NO_INFORMATION);

	/**
	 * Set and read by subclasses; WaveViewerSignalTableView stores it in setModel and returns it
	 * from getModel.
	 */
	protected IModel model;

	/**
	 * Only setVisible changes this flag, and it starts false.
	 */
	protected boolean visible;
	
	@Override
	public String getViewId() {
		return viewId;
	}
	
	@Override
	public EnumSet<ViewKind> getViewKinds() {
		return viewKinds;
	}

	@Override
	public void setDataContainer(ViewDataContainer data) {
	}

	@Override
	public boolean isFiltered() {
		// Filtering is never on, and setFiltered cannot turn it on.
		return false;
	}

	@Override
	public void setFiltered(boolean enabled) {
	}

	@Override
	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	@Override
	public boolean isVisible() {
		return visible;
	}

	public boolean isSearchable() {
		return false;
	}

	public void setFilter(String filterText) {
	}

	public String replaceFilterText(String oldText, String value) {
		// The old text is ignored, so the new value always replaces it as a whole.
		return value;
	}

	@Override
	public void refresh() {
	}

	@Override
	public LazyTreeIteratorType getIteratorType() {
		// Fixed for every subclass, as are the objection and the view kinds.
		return LazyTreeIteratorType.LAZY_WAVE_VIEW_SIGNAL_TABLE;
	}

	@Override
	public Objection getObjection() {
		return Objection.WAVEFORM_VIEWER_SIGNAL_TABLE;
	}

	@Override
	public ILazyTreeTestUtils getTestUtils() {
		return null;
	}

	/**
	 * Computes the color to draw with from the given colors.
	 * @return the blended color
	 */
	public abstract RGB blendColor(RGB src, RGB srcBackground);

	@Override
	public String getTreeSearchPort() {
		return null;
	}

	@Override
	public ViewDataContainer getDataContainer() {
		return null;
	}

	public String getTreeTitle() {
		return null;
	}

	@Override
	public ILabelProvider getTreeLabelProvider() {
		return null;
	}

	@Override
	public List<String> getMemberNames(IDVTElementWrapper element) {
		return null;
	}

}
