/*
 * Adapts the signals table to the lazy-tree framework. The constructor creates a
 * SignalsTableLazyTree bound to this view, and requests, build events, the canvas, editor,
 * selection and title all pass through it. The model set through setModel is the one served back
 * by getModel for IModel. Besides that, the view keeps tint and highlight colors, with blendColor
 * mixing the tint into drawn colors; most view callbacks are left empty.
 */
package ro.evvono.dvt.diagrams.wave;

import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.graphics.RGB;

import ro.evvono.dvt.diagrams.wave.draw.WCanvas;
import ro.evvono.dvt.diagrams.wave.draw.WViewport;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.extendedDataTypes.LazyTreeRequest;
import ro.evvono.dvt.ls.lazyTree.ILazyTree;
import ro.evvono.dvt.ls.lazyTree.SignalsTableLazyTree;
import ro.evvono.dvt.ui.utils.DVTColorUtil;
import ro.evvono.dvt.ui.views.BuildEvents;
import ro.evvono.dvt.ui.views.lazy.tree.AbstractTreeIterator;
import ro.evvono.dvt.ui.views.lazy.tree.IDVTModel;
import ro.evvono.dvt.ui.views.lazy.tree.IModel;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTree;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableElement;

/**
 * The ViewPart description for WaveDiagramEditor elements list.
 *
 */
public class WaveViewerSignalTableView extends WaveViewerSignalTableViewCommon implements ILazyTree {

	private SignalsTableLazyTree lazyTree;
	private WaveViewerSignalTableLabelProvider labelProvider = new WaveViewerSignalTableLabelProvider();
	private RGB tintColor;
	private RGB highlightColor;

	public WaveViewerSignalTableView() {
		// The lazy tree is given this view, and it must exist before any request, title or canvas
		// lookup, because all of them read it.
		lazyTree = new SignalsTableLazyTree(this);
	}

	public void setTreeFilter(String filterText) {
	}

	@Override
	public void onBuildEvent(BuildEvents event) {
		lazyTree.handleBuildEvent(event);
	}

	public void reset() {
	}

	@Override
	public void onCleanBuild() {
		lazyTree.notifyCleanBuild(null);
	}

	@Override
	public void setActive(boolean active) {
	}

	public void onActivate() {
	}

	@Override
	public IProject getProject() {
		return LSManager.INSTANCE.getIProject();
	}

	@Override
	public IDVTModel getModel(Class<? extends IDVTModel> type) {
		// Only the exact IModel class is answered, compared by identity; other interface types,
		// and null, get null.
		if (type == null) {
			return null;
		}
		if (type == IModel.class) {
			return model;
		}
		return null;
	}

	@Override
	public ILabelProvider getLabelProvider() {
		return labelProvider;
	}

	@Override
	public void setIterator(AbstractTreeIterator it) {
	}

	@Override
	public LazyTree getLazyTree() {
		return lazyTree;
	}

	@Override
	public String getTreeSearchPort() {
		return null;
	}

	@Override
	public String getTitle() {
		return lazyTree.getViewId();
	}

	@Override
	public Object handleRequest(BooleanSupplier alive, LazyTreeRequest req) {
		return lazyTree.handleRequest(alive, req);
	}

	/**
	 * Writes the protected field inherited from the common base, which getModel then returns.
	 */
	public void setModel(IModel model) {
		this.model = model;
	}

	public WCanvas getCanvas() {
		return lazyTree.getCanvas();
	}

	public void setCanvas(WCanvas canvas) {
	}

	public void onElement(Object element) {
	}

	/**
	 * Returns the tree paths of the canvas viewport.
	 */
	public List<TreePath> getViewportPaths() {
		// The canvas comes from the lazy tree, and a viewport that is not yet set gives an empty
		// list.
		WViewport v = getCanvas().getViewport();
		if (v == null) {
			return Collections.emptyList();
		}
		return v.getAllPaths();
	}

	public List<WSignalsTableElement> getElements() {
		return lazyTree.getSelectedElements();
	}

	@Override
	public String getTreeTitle() {
		return "";
	}

	@Override
	public RGB blendColor(RGB src, RGB srcBackground) {
		if (tintColor == null) {
			// With no tint set, the theme color of the canvas is returned as is, and src is not
			// used.
			return DVTVCDUtils.getInstance().getThemeColor(getCanvas());
		}
		// the blend weight depends on the theme
		float weightedTint = DVTVCDUtils.getInstance().isDarkTheme() ? 0.6f : 0.7f;
		// srcBackground plays no part, so the result depends only on the tint, src and the theme
		// weight.
		return DVTColorUtil.INSTANCE.blend(tintColor, src, weightedTint);
	}

	public void setTintColor(RGB tintColor) {
		this.tintColor = tintColor;
	}

	public RGB getHighlightColor() {
		return highlightColor;
	}

	public void setHighlightColor(RGB highlightColor) {
		this.highlightColor = highlightColor;
	}

	public void refreshPath(TreePath path) {
		// Refreshing a single path is done by revealing it in the lazy tree.
		lazyTree.revealPath(path);
	}

	public void setActionState(Class<? extends IAction> type, boolean state) {
	}

	public void setActionLabel(Class<? extends IAction> type, String label) {
	}

	public Job getRefreshJob() {
		return null;
	}

	public WaveDiagramEditor getEditor() {
		return lazyTree.getEditor();
	}

}
