package ro.evvono.dvt.diagrams.wave;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;

import org.eclipse.jface.viewers.TableViewer;

import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.views.AbstractFilteredView;
import ro.evvono.dvt.ui.views.ViewKind;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.ui.waveviewer.DVTVCDHierarchicalScope;
import ro.evvono.dvt.ui.waveviewer.DVTVCDHierarchicalVar;
import ro.evvono.dvt.utils.StringMatcher;

/**
 * Common functionality of the waveform viewer instance signals views.
 */
public abstract class WaveViewerInstanceSignalsViewCommon extends AbstractFilteredView {
	/**
	 * Orders signals with ports first, then names matching the filter, then by name ignoring case
	 * when nameSort is set. Null items and items with a null name sort before everything else.
	 */
	static class WaveSignalViewComparator implements Comparator {
		private StringMatcher matcher;
		private boolean nameSort;

		public WaveSignalViewComparator(StringMatcher matcher, boolean nameSort) {
			this.matcher = matcher;
			this.nameSort = nameSort;
		}

		public int compareSignals(DVTVCDHierarchicalVar i1, DVTVCDHierarchicalVar i2) {
			String item1Label;
			String item2Label;

			// handle null items
			if (i1 == null)
				return -1;
			item1Label = i1.getName();
			if (item1Label == null)
				return -1;

			if (i2 == null)
				return 1;
			item2Label = i2.getName();
			if (item2Label == null)
				return 1;

			// check if items match filter
			boolean item1Matches = false;
			boolean item2Matches = false;
			// With no matcher both flags stay false, so only the port rule and the name order
			// apply.
			if (matcher != null) {
				item1Matches = ViewsUtils.matches(matcher, item1Label);
				item2Matches = ViewsUtils.matches(matcher, item2Label);
			}

			// get the variable type from each item
			boolean item1IsPort = i1 instanceof IRfPortElement;
			boolean item2IsPort = i2 instanceof IRfPortElement;

			// sort by variable type
			if (item1IsPort == item2IsPort) {
				// if they're the same type, then test names
				// if they're different types, then compare by type
				if (item1Matches == item2Matches) {
					if(nameSort) {
						return item1Label.compareToIgnoreCase(item2Label);
					} else {
						return 0;
					}
				}
				// Both flags differ here, so exactly one of these two branches returns.
				if (item1Matches) {
					return -1;
				}
				if (item2Matches) {
					return 1;
				} else {
					if(nameSort) {
						return item1Label.compareToIgnoreCase(item2Label);
					} else {
						return 0;
					}
				}

			} else if (item1IsPort) {
				return -1;
			} else {
				return 1;
			}
		}

		@Override
		public int compare(Object e1, Object e2) {
			// Every element must be a DVTVCDHierarchicalVar, otherwise the cast throws
			// ClassCastException.
			return compareSignals((DVTVCDHierarchicalVar) e1, (DVTVCDHierarchicalVar) e2);
		}
	}

	public static final String viewId = "ro.evvono.dvt.ui.views.WaveViewerLeftSignalsInstancesPanelView";
	// possible view kinds
	public static final EnumSet<ViewKind> viewKinds = EnumSet.of(ViewKind.NO_INFORMATION);

	/**
	 * Single-row placeholder lists shown in place of real signals. They are shared static
	 * instances, so they must never be modified.
	 */
	public static final List<DVTVCDHierarchicalVar> noMatchesResult = new ArrayList<DVTVCDHierarchicalVar>(1) {
		private static final long serialVersionUID = 1L;

		{
			add(new DVTVCDHierarchicalVar("No matches found.", null, null, null));
		}
	};

	public static final List<DVTVCDHierarchicalVar> noSignalsResult = new ArrayList<DVTVCDHierarchicalVar>(1) {
		private static final long serialVersionUID = 1L;

		{
			add(new DVTVCDHierarchicalVar("No signals.", null, null, null));
		}
	};

	public static final List<DVTVCDHierarchicalVar> selectElementResult = new ArrayList<DVTVCDHierarchicalVar>(1) {
		private static final long serialVersionUID = 1L;

		{
			add(new DVTVCDHierarchicalVar("Select an element to see its signals.", null, null, null));
		}
	};

	protected DVTVCDHierarchicalScope scope;
	protected TableViewer viewer;
	protected WaveViewerInstanceSignalsViewLabelProvider labelProvider;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Objection getFilterObjection() {
		return Objection.WAVEFORM_VIEWER_INSTANCE_SIGNALS_TEXT_FILTER;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void clearFilter(String memberName) {
		String memberNameRegex = getFilterText(memberName);
		// A null filter text gives a null matcher, which leaves the sort order on ports and names
		// only.
		applyFilter(memberNameRegex == null ? null : ViewsUtils.toStringMatcher(memberNameRegex, true, false));
	}
	
	/**
	 * Sorts the signals of the current scope, keeps those accepted by the default filter
	 * and shows them in the viewer.
	 */
	protected void applyFilter(StringMatcher matcher) {
		if (viewer == null) {
			return;
		}

		if (scope == null) {
			showEmptyState();
			return;
		}
		
		// default filter
		StringMatcher defaultFilter = createStringMatcher("default-filter");
		List returnSignal = new ArrayList();
		LinkedHashSet set = scope.getVars();
		List<DVTVCDHierarchicalVar> vars = new ArrayList(set);
		Collections.sort(vars, new WaveSignalViewComparator(matcher, true));
		for (DVTVCDHierarchicalVar var : vars){
			// labelProvider must be set whenever a default filter exists, or this throws
			// NullPointerException.
			if(defaultFilter != null && !ViewsUtils.matches(defaultFilter, labelProvider.getText(var))) {
				continue;
			}
			
			returnSignal.add(var);
		}

		// An empty result gets a placeholder row: "No matches found." when a filter is active,
		// otherwise "No signals."
		if (isFilterEnabled() && returnSignal.isEmpty()) {
			returnSignal = noMatchesResult;
		} else if (returnSignal.isEmpty()) {
			returnSignal = noSignalsResult;
		}

		viewer.setInput(returnSignal);
		// Clears the selection so no stale row stays selected after the input is replaced.
		viewer.setSelection(null);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getViewId() {
		return viewId;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public EnumSet<ViewKind> getViewKinds() {
		return viewKinds;
	}

	public abstract void showEmptyState(); 

	/**
	 * Returns the provider only while tests run, otherwise null.
	 */
	public WaveViewerInstanceSignalsViewLabelProvider getLabelProviderForTesting() {
		if (TestHelper.isTesting()) {
			return labelProvider;
		}
		return null;
	}
}
