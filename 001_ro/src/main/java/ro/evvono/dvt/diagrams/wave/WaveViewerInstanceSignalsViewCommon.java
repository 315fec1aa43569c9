/*
 * Base for the instance signals views. It holds the current scope, plus the table viewer and label
 * provider that subclasses create. applyFilter rebuilds the table from the scope's variables: it
 * sorts them, keeps those whose label text passes the "default-filter" matcher, and replaces an
 * empty result with a one-entry placeholder list. removeFilter and clearFilter both turn stored
 * filter text into a case-insensitive matcher and reapply.
 */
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
public abstract class WaveViewerInstanceSignalsViewCommon extends
		AbstractFilteredView
{


	/**
	 * A raw Comparator: compare casts both arguments, so any element other than a
	 * DVTVCDHierarchicalVar throws ClassCastException.
	 */
	static class WaveSignalViewComparator implements Comparator
	{
		private StringMatcher matcher;
		private boolean ignoreCase;

		public WaveSignalViewComparator(StringMatcher matcher, boolean ignoreCase)
		{
			this.matcher = matcher;
			this.ignoreCase = ignoreCase;
		}

		public int compareSignals(DVTVCDHierarchicalVar o1,
				DVTVCDHierarchicalVar o2)
		{
			// A null variable or null name sorts first; o1 is checked before o2, so when both are
			// null the result is still -1.
			if (o1 == null)
			{
				return -1;
			}

			String s1 = o1.getName();
			if (s1 == null)
			{
				return -1;
			}

			if (o2 == null)
			{
				return 1;
			}
			String s2 = o2.getName();

			if (s2 == null)
			{
				return 1;
			}

			boolean isS1Matched = false;
			boolean isS2Matched = false;
			// Without a matcher both flags stay false, so only the port rule and the name rule
			// decide the order.
			if (matcher != null)
			{
				isS1Matched = ViewsUtils.matches(matcher, s1);
				isS2Matched = ViewsUtils.matches(matcher, s2);
			}

			boolean isS1Port = o1 instanceof IRfPortElement;
			boolean isS2Port = o2 instanceof IRfPortElement;

			// Ports always come before other signals, whatever their match status.
			if (isS1Port && isS2Port || !isS1Port && !isS2Port)
			{
				// same kind: matched names first, then by name
				if (isS1Matched && isS2Matched || !isS1Matched && !isS2Matched)
				{
					// With ignoreCase true, "b" against "A" gives a positive result, so "A" sorts
					// first.
					if (ignoreCase)
					{
						return s1.compareToIgnoreCase(s2);
					}
					else
					{
						// With ignoreCase false, items of the same kind and match status compare
						// equal, and Collections.sort, being stable, keeps their scope order.
						return 0;
					}
				}
				else
				{
					// A matched name comes before an unmatched one of the same kind.
					if (isS1Matched)
					{
						return -1;
					}
					else if (isS2Matched)
					{
						return 1;
					}
					else
					{
						if (ignoreCase)
						{
							return s1.compareToIgnoreCase(s2);
						}
						else
						{
							return 0;
						}
					}
				}
			}
			else
			{
				if (isS1Port)
				{
					return -1;
				}
				return 1;
			}
		}

		@Override
		public int compare(Object o1, Object o2)
		{
			return compareSignals((DVTVCDHierarchicalVar) o1,
					(DVTVCDHierarchicalVar) o2);
		}
	}

	/**
	 * A single-entry placeholder whose variable has only a name; getSignals compares the table
	 * input against it.
	 */
	public static final List<DVTVCDHierarchicalVar> NO_MATCHES = new ArrayList<DVTVCDHierarchicalVar>(
			1)
	{
		private static final long serialVersionUID = 1L;
		{
			add(new DVTVCDHierarchicalVar("No matches found.",
					null, null, null));
		}
	};

	public static final List<DVTVCDHierarchicalVar> NO_SIGNALS = new ArrayList<DVTVCDHierarchicalVar>(
			1)
	{
		private static final long serialVersionUID = 1L;
		{
			add(new DVTVCDHierarchicalVar("No signals.",
					null, null, null));
		}
	};

	public static final List<DVTVCDHierarchicalVar> SELECT_ELEMENT_PROMPT = new ArrayList<DVTVCDHierarchicalVar>(
			1)
	{
		private static final long serialVersionUID = 1L;
		{
			add(new DVTVCDHierarchicalVar(
					"Select an element to see its signals.", null, null, null));
		}
	};
	public static final String VIEW_ID = "ro.evvono.dvt.ui.views.WaveViewerLeftSignalsInstancesPanelView";
	public static final EnumSet<ViewKind> VIEW_KINDS = EnumSet
			.of(ViewKind.NO_INFORMATION);

	@Override
	public Objection getFilterObjection()
	{
		return Objection.WAVEFORM_VIEWER_INSTANCE_SIGNALS_TEXT_FILTER;
	}

	@Override
	public void removeFilter(String key)
	{
		String filter = getFilterLabel(key);
		// No stored filter text gives a null matcher, which turns off match grouping.
		StringMatcher matcher = filter == null ? null : ViewsUtils
				.createMatcher(filter, true, false);
		applyFilter(matcher);
	}

	protected DVTVCDHierarchicalScope scope;

	public abstract void clearScope();

	protected TableViewer viewer;
	protected WaveViewerInstanceSignalsViewLabelProvider labelProvider;

	protected void applyFilter(StringMatcher stringMatcher)
	{
		if (viewer == null)
		{
			return;
		}
		// No scope: the subclass decides what clearing means, and the table is left as it is.
		if (scope == null)
		{
			clearScope();
			return;
		}
		// A null matcher here keeps every variable.
		StringMatcher defaultStringMatcher = createStringMatcher("default-filter");
		List<DVTVCDHierarchicalVar> elements = new ArrayList<>();
		LinkedHashSet<DVTVCDHierarchicalVar> vars = scope.getVariables();
		// The LinkedHashSet is copied into a list so it can be sorted; ties keep the scope's
		// insertion order.
		List<DVTVCDHierarchicalVar> varList = new ArrayList<>(vars);
		Collections.sort(varList,
				new WaveSignalViewComparator(stringMatcher, true));
		for (DVTVCDHierarchicalVar var : varList)
		{
			// Matching uses the label text, which is the variable name.
			if (defaultStringMatcher == null
					|| ViewsUtils.matches(defaultStringMatcher,
							labelProvider.getText(var)))
			{
				elements.add(var);
			}
		}
		// For example, three variables with none passing the default filter give NO_MATCHES while
		// the default filter is enabled; otherwise any empty result shows NO_SIGNALS.
		if (isDefaultEnabled() && elements.isEmpty())
		{
			elements = NO_MATCHES;
		}
		else if (elements.isEmpty())
		{
			elements = NO_SIGNALS;
		}
		viewer.setInput(elements);
		// The selection is cleared because the old selection may no longer be in the new input.
		viewer.setSelection(null);

	}

	@Override
	public String getViewId()
	{
		return VIEW_ID;
	}

	@Override
	public EnumSet<ViewKind> getViewKinds()
	{
		return VIEW_KINDS;
	}

	public WaveViewerInstanceSignalsViewLabelProvider getTestLabelProvider()
	{
		// The label provider is exposed only when the test helper's plugin path is set, and null
		// otherwise.
		if (TestHelper.isPluginPathSet())
		{
			return labelProvider;
		}
		else
		{
			return null;
		}
	}

	public static final String viewId = "ro.evvono.dvt.ui.views.WaveViewerLeftSignalsInstancesPanelView";
	// possible view kinds
	public static final EnumSet<ViewKind> viewKinds = EnumSet.of(ViewKind.NO_INFORMATION);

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

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void clearFilter(String memberName) {
		String memberNameRegex = getFilterText(memberName);
		// Same as removeFilter, except the text comes from getFilterText rather than
		// getFilterLabel.
		applyFilter(memberNameRegex == null ? null : ViewsUtils.createMatcher(memberNameRegex, true, false));
	}

	public abstract void showEmptyState(); 

	public WaveViewerInstanceSignalsViewLabelProvider getLabelProviderForTesting() {
		if (TestHelper.isPluginPathSet()) {
			return labelProvider;
		}
		return null;
	}
}
