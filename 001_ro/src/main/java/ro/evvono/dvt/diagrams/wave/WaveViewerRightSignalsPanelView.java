package ro.evvono.dvt.diagrams.wave;

import java.util.TreeSet;
import java.util.function.BooleanSupplier;

import org.eclipse.jface.viewers.ILabelProvider;

import ro.evvono.dvt.ls.extendedDataTypes.LazyTreeRequest;
import ro.evvono.dvt.ls.lazyTree.ILazyTree;
import ro.evvono.dvt.ls.lazyTree.SignalsPanelRightLazyTree;
import ro.evvono.dvt.ui.views.lazy.tree.IDVTModel;
import ro.evvono.dvt.ui.views.lazy.tree.IModel;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTree;
import ro.evvono.dvt.ui.waveviewer.DVTVCDTableSignalWrapper;

/**
 * The right signals panel, listing the signals shown in the wave viewer.
 * <p>
 */
public class WaveViewerRightSignalsPanelView extends WaveViewerSignalsPanelView implements ILazyTree {
    /** The ID of this View. */
    public static final String VIEW_ID = "ro.evvono.dvt.ui.views.WaveViewerRightSignalsPanelView";


    private WaveViewerRightSignalsPanelModel model;
    /**
     * The label provider is the object that takes care of the icon and label of each element in the
     * tree.
     */
    private WaveViewerRightSignalsPanelLabelProvider labelProvider = new WaveViewerRightSignalsPanelLabelProvider();
    /** The tree this class populates. */
    private SignalsPanelRightLazyTree lazyTree = new SignalsPanelRightLazyTree(this);

    @Override
    public Object loadLazyTree(BooleanSupplier update, LazyTreeRequest request) {
        return lazyTree.attachEditor(update, request);
    }

    public void setModel(IModel model) {
        // The cast fails with ClassCastException if the model is not a right-panel model.
        this.model = (WaveViewerRightSignalsPanelModel) model;
    }

    @Override
    public IDVTModel getModel(Class<? extends IDVTModel> modelKind) {
        if (modelKind == null) {
            return null;
        }
        if (modelKind == IModel.class) {
            return model;
        }
        return null;
    }

    @Override
    public ILabelProvider getLabelProvider() {
        return labelProvider;
    }

    @Override
    public LazyTree getLazyTree() {
        return lazyTree;
    }

    @Override
    protected String getRootPath() {
        return lazyTree.getRootPath();
    }

    @Override
    public String getViewId() {
        return VIEW_ID;
    }
    /**
     * Shows the signals in this view
     * 
     * @param signals
     *            the signals to be shown
     * @param editor
     *            the editor that owns the signals
     */
    public void showSignals(TreeSet<DVTVCDTableSignalWrapper> signals, WaveDiagramEditor editor) {
        if (getLazyTree() == null) {
            return;
        }
        // The model is taken from the editor each time, replacing any model set earlier, so the
        // view always shows that editor's signals.
        model = editor.getRightSignalsPanelModel();
        model.setSignals(signals);
        // The same set instance is shared by the model and the editor as the selected signals.
        editor.setSelectedSignals(signals);
    }
}
