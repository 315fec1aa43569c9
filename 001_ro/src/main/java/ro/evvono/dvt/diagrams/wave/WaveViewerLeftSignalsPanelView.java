package ro.evvono.dvt.diagrams.wave;

import java.util.function.BooleanSupplier;

import org.eclipse.jface.viewers.ILabelProvider;

import ro.evvono.dvt.ls.extendedDataTypes.LazyTreeRequest;
import ro.evvono.dvt.ls.lazyTree.ILazyTree;
import ro.evvono.dvt.ls.lazyTree.SignalsPanelLeftLazyTree;
import ro.evvono.dvt.ui.views.TextFilterObject;
import ro.evvono.dvt.ui.views.lazy.tree.IDVTModel;
import ro.evvono.dvt.ui.views.lazy.tree.IModel;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTree;

/**
 * The left panel of the Waveform Viewer. Displays the hierarchical scopes of the currently loaded simulation, as
 * they were discovered by the VCD Parser.
 */
public class WaveViewerLeftSignalsPanelView extends WaveViewerSignalsPanelView implements ILazyTree {

	/**
	 * The Eclipse ViewPart ID.
	 */
	public static final String viewId = "ro.evvono.dvt.ui.views.WaveViewerLeftSignalsPanelView";

	/**
	 * Set through setModel, which casts, so passing any other IModel fails with a
	 * ClassCastException.
	 */
	private WaveViewerLeftSignalsPanelModel model;
	private WaveViewerLeftSignalsPanelLabelProvider labelProvider = new WaveViewerLeftSignalsPanelLabelProvider();

	private SignalsPanelLeftLazyTree lazyTree;

	/**
	 * The instance signals view.
	 */
	private WaveViewerInstanceSignalsView instanceSignalsView;

	/**
	 * Creates a new view.
	 */
	public WaveViewerLeftSignalsPanelView() {
		super();
		// The lazy tree receives this view before the constructor finishes; it must not rely on
		// fields set later.
		lazyTree = new SignalsPanelLeftLazyTree(this);
		instanceSignalsView = new WaveViewerInstanceSignalsView();
	}

	@Override
	public Object update(BooleanSupplier alive, LazyTreeRequest request) {
		return lazyTree.update(alive, request);
	}

	public void setModel(IModel model) {
		this.model = (WaveViewerLeftSignalsPanelModel) model;
	}

	@Override
	public IDVTModel getModel(Class<? extends IDVTModel> type) {
		if (type == null) {
			return null;
		}
		// Only an exact request for IModel returns the model; subtypes and other interfaces yield
		// null.
		if (type == IModel.class) {
			return model;
		}
		return null;
	}

	@Override
	public ILabelProvider getDefaultLabelProvider() {
		return labelProvider;
	}

	@Override
	public LazyTree getTree() {
		return lazyTree;
	}

	@Override
	protected String getTitle() {
		return lazyTree.getViewId();
	}

	@Override
	public String getTreeTitle() {
		// Shown as the tree title, used when the filter matches nothing.
		return "No matches found.";
	}

	/**
	 * Gets the instance signals view.
	 * @return the instance signals view
	 */
	public WaveViewerInstanceSignalsView getInstanceSignalsView() {
		return instanceSignalsView;
	}

	@Override
	public String getTreeSearchPort() {
		// With no default filter registered, an empty search text is reported instead of null.
		TextFilterObject f = getFilterByKey("default-filter");
		if (f == null) {
			return "";
		}
		return f.getText();
	}

	@Override
	public String getViewId() {
		return viewId;
	}

	@Override
	public WaveDiagramEditor getEditor() {
		return lazyTree.getEditor();
	}

}
