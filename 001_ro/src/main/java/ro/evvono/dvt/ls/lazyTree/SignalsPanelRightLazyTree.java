/*
 * Serves the wave viewer's right signals panel as a lazy tree whose rows are built on demand. Each
 * incoming request names an editor, and that editor's right signals panel model is put into both
 * the tree and the view before the base class handles it. Rows get a color flag from their wrapped
 * element and a special label for separator signals. Selection is held in a multiple-selection
 * iterator, but clicks set it to a single row, and double clicks and other requests are ignored.
 */
package ro.evvono.dvt.ls.lazyTree;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import ro.evvono.dvt.diagrams.wave.WaveDiagramEditor;
import ro.evvono.dvt.diagrams.wave.WaveViewerRightSignalsPanelView;
import ro.evvono.dvt.ls.diagrams.WaveViewerManager;
import ro.evvono.dvt.ls.extendedDataTypes.LazyTreeRequest;
import ro.evvono.dvt.model.reflection.views.BCTreeElementWrapper;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTree;
import ro.evvono.dvt.ui.views.lazy.tree.MultipleSelectionTreeIterator;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.views.DVTLazyView;
import ro.evvono.dvt.ui.waveviewer.DVTVCDTableSignalWrapper;

/**
 * A lazy tree used for the right hand side signals panel view.
 */
public class SignalsPanelRightLazyTree extends LazyTree {

	/**
	 * The view must be a WaveViewerRightSignalsPanelView, because its label provider is taken from
	 * it.
	 */
	public SignalsPanelRightLazyTree(DVTLazyView view) {
		this.labelProvider = ((WaveViewerRightSignalsPanelView) view).getLabelProvider();
		this.view = view;
		this.iterator = new MultipleSelectionTreeIterator(this.view);
		this.viewId = "ro.evvono.dvt.ui.views.WaveViewerRightSignalsPanelView";
		this.rootPath = TreePath.ROOT;
	}

	@Override
	public Object handleRequest(BooleanSupplier performCancel, LazyTreeRequest requestData) {

		if (performCancel.getAsBoolean()) {
			return null;
		}

		Map<String, Object> params = requestData.payload == null ? null : requestData.payload.params;
		if (params == null) {
			return null;
		}

		String editorId = (String) params.get("editorId");

		WaveDiagramEditor waveEditor = WaveViewerManager.getInstance().getEditor(editorId);
		// The model is replaced on every request, so the base handler always works on the panel of
		// the editor named in this request.
		model = waveEditor.getRightSignalsPanelModel();
		((WaveViewerRightSignalsPanelView) view).setModel(model);
		return super.handleRequest(performCancel, requestData);
	}

	@Override
	protected Object initWebView(BooleanSupplier performCancel, LazyTreeRequest request) {
		((LazyTreeProgressMonitor) progressMonitor).setCancelSupplier(() -> {
			return false;
		});
		return super.initWebView(performCancel, request);
	}

	@Override
	protected Element toElement(TreePath modelElementAtRow) {
		return this.createTreeElement(modelElementAtRow);
	}

	/**
	 * Creates the tree element of the given path and marks it as colored when
	 * the wrapped element should have a custom color.
	 */
	protected TreeElement createTreeElement(TreePath modelElementAtRow) {
		// A null path gives a null element instead of reaching the base conversion.
		if (modelElementAtRow == null) {
			return null;
		}
		TreeElement newValue = (TreeElement) super.toElement(modelElementAtRow);
		Object modelElement = modelElementAtRow.getElement();
		if (modelElement instanceof BCTreeElementWrapper) {
			newValue.setColored(((BCTreeElementWrapper) modelElement).shouldHaveCustomColor());
		}
		return newValue;
	}

	@Override
	protected boolean isSelected(TreePath modelElementAtRow) {
		// Always false, so no row is reported as selected through this hook.
		return false;
	}

	@Override
	protected String labelOf(TreePath modelElementAtRow) {
		// The cast assumes every row element is a DVTVCDTableSignalWrapper.
		String value = ((DVTVCDTableSignalWrapper) modelElementAtRow.getElement()).getName();
		if ("__dvt_empty_separator".equals(value)) {
			// A zero-width space keeps the separator row non-empty while showing nothing.
			return "\u200B"; // empty visible text
		}

		return super.labelOf(modelElementAtRow);
	}

	@Override
	protected Object onDoubleClick(BooleanSupplier performCancel, LazyTreeRequest requestData) {
		return null;
	}

	@Override
	protected Object handleOtherRequest(BooleanSupplier performCancel, LazyTreeRequest requestData) {
		return null;
	}

	@Override
	protected Object setSelection(BooleanSupplier performCancel, LazyTreeRequest requestData) {

		if (performCancel.getAsBoolean()) {
			return null;
		}
		Map<String, Object> params = requestData.payload == null ? null : requestData.payload.params;
		if (params == null) {
			return null;
		}
		Object _position = params.get("position");
		if (_position == null) {
			return null;
		}

		// The position arrives as a Double and is truncated, so 3.0 selects row 3.
		TreePath path = pathAt(((Double) _position).intValue());
		if (path == null) {
			return null;
		}

		List<TreePath> paths = new ArrayList<TreePath>();
		paths.add(path);
		((MultipleSelectionTreeIterator) iterator).setSelectedPaths(paths);
		return null;
	}
	
	@Override
	public List<TreePath> getSelectedPaths() {
		return (((MultipleSelectionTreeIterator) iterator).getSelectedPaths());
	}
	
	public MultipleSelectionTreeIterator getSelectionIterator() {
		return (MultipleSelectionTreeIterator) iterator;
	}
}
