/*
 * Configures the constraints search page: it supplies the label provider and tree content provider
 * that display file matches, and two category filters that pick out result lines by the mode call
 * stored on each ConstraintLineElement. Each filter casts the line element it receives to
 * ConstraintLineElement, so any other line type reaching a filter throws ClassCastException.
 * getFilterConfigs hands the base page both filters in a fixed order, constraint-mode first.
 */
package ro.evvono.vlogdt.ui.search.constraints;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.TreeViewer;

import ro.evvono.dvt.ui.search.BaseFileLabelProvider;
import ro.evvono.dvt.ui.search.LineElement;
import ro.evvono.dvt.ui.search.text.BaseConstraintsSearchPage;
import ro.evvono.dvt.ui.search.text.BaseFileSearchPage;
import ro.evvono.dvt.ui.search.text.CategoryFilterConfig;
import ro.evvono.vlogdt.ui.search.text.FileLabelProvider;
import ro.evvono.vlogdt.ui.search.text.FileTreeContentProvider;

public class ConstraintsSearchPage extends BaseConstraintsSearchPage {
	
	private static CategoryFilterConfig HIDE_RAND_MODE_CATEGORY_FILTER = new CategoryFilterConfig("Hide rand_mode() calls", "searchViewVlogdtHideRandModes") { //$NON-NLS-1$ //$NON-NLS-2$
		@Override
		public boolean filter(LineElement lineElement) {
			// Matches only lines whose mode call is exactly "rand_mode"; calling equals on the
			// literal means a null mode call does not match and does not throw.
			return "rand_mode".equals(((ConstraintLineElement) lineElement).getModeCall()); //$NON-NLS-1$
		}
	};
	
	private static CategoryFilterConfig HIDE_CONSTRAINT_MODE_CATEGORY_FILTER = new CategoryFilterConfig("Hide constraint_mode() calls", "searchViewVlogdtHideConstraintModes") { //$NON-NLS-1$ //$NON-NLS-2$
		@Override
		public boolean filter(LineElement lineElement) {
			// Same test as the rand_mode filter, but for "constraint_mode".
			return "constraint_mode".equals(((ConstraintLineElement) lineElement).getModeCall()); //$NON-NLS-1$
		}
	};
	
	private static final List<CategoryFilterConfig> CONFIGS = 
		Arrays.asList(
				HIDE_CONSTRAINT_MODE_CATEGORY_FILTER,
				HIDE_RAND_MODE_CATEGORY_FILTER);

	/**
	 * Passes the page, order flag and decorator unchanged to the shared text-search
	 * FileLabelProvider.
	 */
	protected BaseFileLabelProvider makeLabelProvider(BaseFileSearchPage searchPage,
			int orderFlag, ILabelDecorator decorator) {
		return new FileLabelProvider(searchPage, orderFlag, decorator);
	}
	
	/**
	 * The content provider gets the same inner label provider, so tree contents and labels come
	 * from one pair of objects.
	 */
	protected IContentProvider makeFileTreeContentProvider(BaseFileSearchPage page, TreeViewer viewer, BaseFileLabelProvider innerLabelProvider) {
		return new FileTreeContentProvider(page, viewer, innerLabelProvider);
	}
	
	@Override
	protected List<CategoryFilterConfig> getFilterConfigs() {
		// A LinkedHashSet keeps insertion order, so the list holds the constraint-mode filter
		// first; adding the same filter twice would leave one entry.
		Set<CategoryFilterConfig> result = new LinkedHashSet<CategoryFilterConfig>();
		result.add(HIDE_CONSTRAINT_MODE_CATEGORY_FILTER);
		result.add(HIDE_RAND_MODE_CATEGORY_FILTER);
		
	    // Copying into a new ArrayList gives each caller its own list to change.
	    return new ArrayList<CategoryFilterConfig>(result);
	}

}
