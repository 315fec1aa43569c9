/*
 * Abstract wave viewer signals panel view that meets the DVTLazyView and IDVTWaveView contracts
 * mostly with fixed answers. Queries for the project, data container, labels, titles, tree, model
 * and member names return null, and most setters and event hooks have empty bodies. The only state
 * kept is the visible flag. Constant answers name the view kind, iterator type and objection that
 * identify this panel.
 */
package ro.evvono.dvt.diagrams.wave;

import java.util.EnumSet;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.ILabelProvider;

import ro.evvono.dvt.diagrams.wave.draw.WCanvas;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.ui.views.BuildEvents;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.ViewDataContainer;
import ro.evvono.dvt.ui.views.ViewKind;
import ro.evvono.dvt.ui.views.lazy.tree.AbstractTreeIterator;
import ro.evvono.dvt.ui.views.lazy.tree.IDVTModel;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTree;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTreeIteratorType;
import ro.evvono.dvt.ui.views.lazy.tree.utils.ILazyTreeTestUtils;
import ro.evvono.dvt.ui.views.lazy.views.DVTLazyView;

public abstract class WaveViewerSignalsPanelView extends DVTLazyView implements
		IDVTWaveView {
	/**
	 * getViewKinds hands out this same static set on every call.
	 */
	public static final EnumSet<ViewKind> defaultViewKinds = EnumSet
			.of(ViewKind.NO_INFORMATION);

	/**
	 * Set only through setVisible and read back by isVisible.
	 */
	protected boolean visible;

	@Override
	public IProject getProject() {
		return null;
	}

	@Override
	public ViewDataContainer getDataContainer() {
		return null;
	}
	
	@Override
	public ILazyTreeTestUtils getTestUtils() {
		return null;
	}
	
	@Override
	public EnumSet<ViewKind> getViewKinds() {
		return defaultViewKinds;
	}

	@Override
	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	@Override
	public boolean isVisible() {
		return visible;
	}

	public void onCanvas(WCanvas canvas) {
	}

	@Override
	public void setActive(boolean isActive) {

	}

	public void onActivate() {

	}

	public void reset() {

	}

	public String getTreeTitle() {
		return null;
	}

	@Override
	public String getTitle() {
		return null;
	}

	/**
	 * The panel reports itself as not searchable, and isEditable reports it as not editable.
	 */
	public boolean isSearchable() {
		return false;
	}

	/**
	 * The tree is reported as a single level.
	 */
	public int getLevelCount() {
		return 1;
	}

	@Override
	public ILabelProvider getLabelProvider() {
		return null;
	}

	@Override
	public String getTreeSearchPort() {
		return null;
	}

	@Override
	public void refresh() {
	}

	@Override
	public LazyTreeIteratorType getIteratorType() {
		// Fixed iterator type, so every subclass reports the signal panel iterator.
		return LazyTreeIteratorType.LAZY_WAVE_VIEW_SIGNAL_PANEL;
	}

	@Override
	public Objection getObjection() {
		// Fixed objection tied to the waveform viewer signal table.
		return Objection.WAVEFORM_VIEWER_SIGNAL_TABLE;
	}

	@Override
	public LazyTree getLazyTree() {
		return null;
	}

	@Override
	public ILabelProvider getTreeLabelProvider() {
		return null;
	}

	public void setTreeSearchPort(String port) {

	}

	@Override
	public List<String> getMemberNames(IDVTElementWrapper element) {
		return null;
	}

	@Override
	public void setIterator(AbstractTreeIterator aIterator) {

	}

	public String resolveName(String name, String mustEndWith) {
		// The name argument is ignored: for instance, ("top.sig", "sig") returns "sig".
		return mustEndWith;
	}

	public void setAutoRefresh(boolean isAutoRefresh) {

	}

	@Override
	public void onBuildEvent(BuildEvents event) {

	}

	@Override
	public IDVTModel getModel(Class<? extends IDVTModel> clazz) {
		return null;
	}

	@Override
	public void setDataContainer(ViewDataContainer parseDataContainerIfChanged) {

	}

	public boolean isEditable() {
		return false;
	}

	public void setTreeFilter(String textToSearch) {

	}
}
