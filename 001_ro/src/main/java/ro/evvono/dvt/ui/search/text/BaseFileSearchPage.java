package ro.evvono.dvt.ui.search.text;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.search.ui.text.AbstractTextSearchViewPage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import ro.evvono.dvt.ui.search.BaseFileLabelProvider;
import ro.evvono.dvt.ui.search.BaseFileTreeContentProvider;
import ro.evvono.dvt.ui.search.LineElement;
import ro.evvono.dvt.ui.views.IFilterableView;

/**
 * Search result page listing files and their matching lines as a tree. Subclasses give the label
 * and tree content providers. The text filter (a stack of filters, the last one applied) hides the
 * lines whose text doesn't match it. The headless program draws no page: createControl only keeps
 * the parent, in which subclasses place their own controls.
 */
public abstract class BaseFileSearchPage extends AbstractTextSearchViewPage implements IFilterableView {

	/**
	 * The text filter field of the page: the filter text, and the control showing it once the page
	 * has one.
	 */
	public static class FilterText {
		private String text = ""; //$NON-NLS-1$
		private Control control;

		public String getText() {
			return text;
		}

		public void setText(String text) {
			// Null becomes the empty string, so getText never returns null.
			this.text = text == null ? "" : text; //$NON-NLS-1$
		}

		public Control getControl() {
			return control;
		}

		public void setControl(Control control) {
			this.control = control;
		}
	}

	protected final FilterText fTextFilter = new FilterText();
	private final List<String> fFilters = new ArrayList<String>();
	private Pattern fFilterPattern;
	private Composite fSearchContainer;
	private BaseFileLabelProvider fLabelProvider;
	private IContentProvider fContentProvider;

	public BaseFileSearchPage() {
		// Tree layout only; configureTableViewer rejects a table layout.
		super(FLAG_LAYOUT_TREE);
	}

	protected abstract BaseFileLabelProvider makeLabelProvider(BaseFileSearchPage page, int orderFlag, ILabelDecorator decorator);

	protected abstract IContentProvider makeFileTreeContentProvider(BaseFileSearchPage page, TreeViewer viewer, BaseFileLabelProvider innerLabelProvider);

	@Override
	public void createControl(Composite parent) {
		// Only the parent is kept; no control is created here.
		fSearchContainer = parent;
	}

	/**
	 * @return the composite holding the page's controls
	 */
	protected Composite getSearchContainer() {
		return fSearchContainer;
	}

	@Override
	protected void configureTreeViewer(TreeViewer viewer) {
		// The label provider is made first because the content provider receives it. Files show
		// name then path, with no decorator.
		fLabelProvider = makeLabelProvider(this, BaseFileLabelProvider.SHOW_LABEL_PATH, null);
		fContentProvider = makeFileTreeContentProvider(this, viewer, fLabelProvider);
		viewer.setLabelProvider(fLabelProvider);
		viewer.setContentProvider(fContentProvider);
	}

	@Override
	protected void configureTableViewer(TableViewer viewer) {
		// The page is built with the tree layout alone, so a table layout request is an error.
		throw new IllegalStateException("Search results are shown as a tree only"); //$NON-NLS-1$
	}

	@Override
	protected void elementsChanged(Object[] objects) {
		// Before configureTreeViewer runs the provider is null and the change is ignored.
		if (fContentProvider instanceof BaseFileTreeContentProvider) {
			((BaseFileTreeContentProvider) fContentProvider).elementsChanged(objects);
		}
	}

	@Override
	protected void clear() {
		if (fContentProvider instanceof BaseFileTreeContentProvider) {
			((BaseFileTreeContentProvider) fContentProvider).clear();
		}
	}

	public BaseFileLabelProvider getLabelProvider() {
		return fLabelProvider;
	}

	/**
	 * @return true when the line passes the page's filters
	 */
	public boolean isShown(LineElement line) {
		// Read once so the null check and the match use the same pattern.
		Pattern pattern = fFilterPattern;
		if (pattern == null) {
			return true;
		}
		// The label wins over the contents, as in the label provider; find() matches anywhere in
		// the text, ignoring case.
		String text = line.getLabel() != null ? line.getLabel() : line.getContents();
		return text != null && pattern.matcher(text).find();
	}

	public void refresh(boolean delayed) {
		refresh(delayed, true);
	}

	/**
	 * Shows the current result again with the current filters.
	 */
	public void refresh(boolean delayed, boolean keepActiveEntry) {
		StructuredViewer viewer = getViewer();
		if (viewer != null && viewer.getControl() != null) {
			viewer.refresh();
		}
	}

	@Override
	public void setFilter(String filter) {
		// A null or empty filter leaves the stack empty, which turns text filtering off.
		fFilters.clear();
		if (filter != null && !filter.isEmpty()) {
			fFilters.add(filter);
		}
		filtersChanged();
	}

	@Override
	public void addFilter(String filter) {
		// The added filter becomes the active one, since only the last entry is applied.
		fFilters.add(filter);
		filtersChanged();
	}

	@Override
	public String replaceFilterText(String old, String latest) {
		int last = fFilters.size() - 1;
		// Replaces in place only when old is the active filter; otherwise latest is pushed. Stack
		// [a, b]: replace(b, c) gives [a, c]; replace(a, c) gives [a, b, c].
		if (last >= 0 && fFilters.get(last).equals(old)) {
			fFilters.set(last, latest);
		} else {
			fFilters.add(latest);
		}
		filtersChanged();
		return latest;
	}

	@Override
	public void removeFilter(String filter) {
		// Removes the first equal entry only; a duplicate further up the stack stays.
		fFilters.remove(filter);
		filtersChanged();
	}

	private void filtersChanged() {
		// Only the top of the stack filters; earlier entries apply again once those above are
		// removed.
		String filter = fFilters.isEmpty() ? null : fFilters.get(fFilters.size() - 1);
		fTextFilter.setText(filter);
		if (filter == null || filter.isEmpty()) {
			fFilterPattern = null;
		} else {
			try {
				// A filter that isn't a valid regular expression is matched literally: "a(b" finds
				// the text "a(b".
				fFilterPattern = Pattern.compile(filter, Pattern.CASE_INSENSITIVE);
			} catch (PatternSyntaxException e) {
				fFilterPattern = Pattern.compile(Pattern.quote(filter), Pattern.CASE_INSENSITIVE);
			}
		}
		// Refreshes at once so the tree follows the new filter.
		refresh(false);
	}

	/**
	 * The page adapts only to the types it is itself an instance of (for the pages that declare
	 * IAdaptable).
	 */
	public <T> T getAdapter(Class<T> adapter) {
		// Any other type gives null.
		return adapter.isInstance(this) ? adapter.cast(this) : null;
	}
}
