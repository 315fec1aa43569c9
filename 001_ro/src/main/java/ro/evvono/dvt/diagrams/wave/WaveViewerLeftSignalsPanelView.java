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
 * <p>
 * View of the left signals panel in the waveform viewer.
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
	 * Constructs a new view for the left signals panel in the waveform 
	 * viewer.
	 */
	public WaveViewerLeftSignalsPanelView() {
		super();
		
		labelProvider = new WaveViewerLeftSignalsPanelLabelProvider();
		// Passes this view to the lazy tree, and getEditor() and getRootName() delegate to that
		// tree.
		lazyTree = new SignalsPanelLeftLazyTree(this);
		instanceSignalsView = new WaveViewerInstanceSignalsView();
	}

	public Object update(BooleanSupplier alive, LazyTreeRequest request) {
		return lazyTree.update(alive, request);
	}

	public void setModel(IModel model) {
		// Any model other than WaveViewerLeftSignalsPanelModel throws ClassCastException.
		this.model = (WaveViewerLeftSignalsPanelModel) model;
	}

	@Override
	public IDVTModel getModel(Class<? extends IDVTModel> theInterface) {
		if (theInterface == null)
			return null;

		// Only an exact IModel request returns the model. Subinterfaces or other interfaces get
		// null.
		if (theInterface == IModel.class) {
			return model;
		}
		
		return null;
	}

	public ILabelProvider getDefaultLabelProvider() {
		return labelProvider;
	}

	public LazyTree getTree() {
		return lazyTree;
	}

	@Override
	public String getTitle() {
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
	
	//the filter search key word for the tree
	@Override
	public String getTreeSearchPort() {
		// The tree search key is the member name of the "default-filter" wrapper, or an empty
		// string when no such wrapper exists.
		TextFilterObject leftSignalsListFilter = getTextFilter();

		if (leftSignalsListFilter == null) {
			return "";
		}

		return leftSignalsListFilter.getMemberName();
	}

	@Override
	public String getViewId() {
		return VIEW_ID;
	}

	@Override
	public WaveDiagramEditor getEditor() {
		return lazyTree.getEditor();
	}


	
	public static final String VIEW_ID = "ro.evvono.dvt.ui.views.WaveViewerLeftSignalsPanelView";

	@Override
	public Object handleRequest(BooleanSupplier cancelled, LazyTreeRequest req) {
		return lazyTree.handleRequest(cancelled, req);
	}

	@Override
	public ILabelProvider getLabelProvider() {
		return labelProvider;
	}
	
	@Override
	public LazyTree getLazyTree() {
		return lazyTree;
	}
	
	protected String getRootName() {
		return lazyTree.getViewRoot();
	}
	
	@Override
	public String getEmptyMessage() {
		return "No matches found.";
	}

}
