/*
 * Lists the variables of a selected hierarchy scope. getSignals stores the selected scope,
 * rebuilds the table through applyFilter and reads back the table input. It returns only real
 * variables, or null for a non-scope selection or a placeholder list. The filter, build-event and
 * view-property hooks are empty here or return null. clearScope and showEmptyState just drop the
 * scope.
 */
package ro.evvono.dvt.diagrams.wave;

import java.util.ArrayList;
import java.util.List;
import org.eclipse.jface.viewers.TableViewer;
import ro.evvono.dvt.ui.views.BuildEvents;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.waveviewer.DVTVCDHierarchicalScope;
import ro.evvono.dvt.ui.waveviewer.DVTVCDHierarchicalVar;
import ro.evvono.dvt.utils.StringMatcher;

public class WaveViewerInstanceSignalsView
        extends
        WaveViewerInstanceSignalsViewCommon
{


    public WaveViewerInstanceSignalsView()
    {
        viewer = new TableViewer();
        // The label provider refers back to this view.
        labelProvider = new WaveViewerInstanceSignalsViewLabelProvider(
                WaveViewerInstanceSignalsView.this);
    }

    @Override
    public void setFilter(String filter)
    {
    }

    public List<DVTVCDHierarchicalVar> getSignals(TreePath selection)
    {
        // A null or non-scope selection clears the scope and returns null, which callers must tell
        // apart from an empty list.
        if (selection == null
                || !(selection.getElement() instanceof DVTVCDHierarchicalScope))
        {
            clearScope();
            return null;
        }
        scope = (DVTVCDHierarchicalScope) selection.getElement();
        // A null matcher sorts with ports first, then by name ignoring case, with no grouping of
        // matched names.
        applyFilter((StringMatcher) null);
        Object rawList = viewer.getElements();
        if (!(rawList instanceof List))
        {
            return null;
        }
        // placeholder lists hold no real signals
        if (NO_MATCHES.equals(rawList) || NO_SIGNALS.equals(rawList))
        {
            return null;
        }

        List<DVTVCDHierarchicalVar> ret = new ArrayList<>();
        for (Object rawSig : (List<?>) rawList)
        {
            // Entries of other types in the input are skipped, not cast.
            if (!(rawSig instanceof DVTVCDHierarchicalVar))
            {
                continue;
            }
            ret.add((DVTVCDHierarchicalVar) rawSig);
        }
        return ret;
    }

    public WaveViewerInstanceSignalsViewLabelProvider getLabelProvider()
    {
        return labelProvider;
    }

    @Override
    protected IDVTElementWrapper createElementWrapper(String filter)
    {
        return null;
    }

    @Override
    public Object getFilterByKey(String key)
    {
        return null;
    }

    @Override
    public void onBuildEvent(BuildEvents event)
    {
        return;
    }

    @Override
    public void onCleanBuild()
    {
        return;
    }

    /**
     * Only drops the scope; the table keeps its previous input.
     */
    @Override
    public void clearScope()
    {
        scope = null;
    }

	@Override
	public Object lookupViewProperty(String key) {
		return null;
	}


	@Override
	public void showEmptyState() {
		scope = null;
	}

	@Override
	public void setFilterText(String filterText) {
	}
	

}
