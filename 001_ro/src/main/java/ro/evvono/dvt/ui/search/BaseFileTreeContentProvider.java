package ro.evvono.dvt.ui.search;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.search.ui.ISearchQuery;
import org.eclipse.search.ui.text.AbstractTextSearchResult;
import org.eclipse.search.ui.text.Match;

import ro.evvono.dvt.ui.search.text.BaseFileSearchPage;

/**
 * Tree of a search result: the files with matches at the top, under each file the lines holding
 * its matches (only for queries that show line matches), minus the lines the page filters out.
 */
public abstract class BaseFileTreeContentProvider implements ITreeContentProvider {

	private static final Object[] EMPTY = new Object[0];

	protected final BaseFileSearchPage fPage;
	protected final AbstractTreeViewer fTreeViewer;
	protected final BaseFileLabelProvider fLabelProvider;
	protected AbstractTextSearchResult fResult;

	public BaseFileTreeContentProvider(BaseFileSearchPage page, AbstractTreeViewer viewer, BaseFileLabelProvider innerLabelProvider) {
		fPage = page;
		fTreeViewer = viewer;
		fLabelProvider = innerLabelProvider;
	}

	/**
	 * @return true when the lines of each file are listed under it for this query
	 */
	protected abstract boolean isShowLineMatches(ISearchQuery query);

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// Any input other than a search result clears fResult, so getChildren returns nothing
		// until a result is set again.
		fResult = newInput instanceof AbstractTextSearchResult ? (AbstractTextSearchResult) newInput : null;
	}

	@Override
	public Object[] getElements(Object inputElement) {
		if (!(inputElement instanceof AbstractTextSearchResult)) {
			return EMPTY;
		}
		AbstractTextSearchResult result = (AbstractTextSearchResult) inputElement;
		List<Object> files = new ArrayList<Object>();
		for (Object element : result.getElements()) {
			// When lines are shown, a file whose lines are all filtered out (or whose matches
			// carry no line) is left out, so no empty file node appears. Without line matches
			// every file stays.
			if (!isShowLineMatches(result.getQuery()) || getLines(result, element).length > 0) {
				files.add(element);
			}
		}
		return files.toArray();
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		// Children come from fResult, the current input; lines and other non-resource elements
		// have no children.
		if (fResult == null || !(parentElement instanceof IResource) || !isShowLineMatches(fResult.getQuery())) {
			return EMPTY;
		}
		return getLines(fResult, parentElement);
	}

	private Object[] getLines(AbstractTextSearchResult result, Object file) {
		// Keeps first-match order and lists a line once when several matches share an equal
		// LineElement.
		Set<LineElement> lines = new LinkedHashSet<LineElement>();
		for (Match match : result.getMatches(file)) {
			if (match instanceof BaseFileMatch) {
				LineElement line = ((BaseFileMatch) match).getLineElement();
				// Without a page every line is shown.
				if (line != null && (fPage == null || fPage.isShown(line))) {
					lines.add(line);
				}
			}
		}
		return lines.toArray();
	}

	@Override
	public Object getParent(Object element) {
		if (element instanceof LineElement) {
			return ((LineElement) element).getResource();
		}
		return null;
	}

	@Override
	public boolean hasChildren(Object element) {
		// Runs the full line filtering, the same work as getChildren.
		return getChildren(element).length > 0;
	}

	/**
	 * Called by the page when matches were added or removed: the viewer shows the new state.
	 */
	public void elementsChanged(Object[] updatedElements) {
		// The whole tree is refreshed rather than only the updated elements; nothing happens while
		// the viewer has no control.
		if (fTreeViewer != null && fTreeViewer.getControl() != null) {
			fTreeViewer.refresh();
		}
	}

	public void clear() {
		if (fTreeViewer != null && fTreeViewer.getControl() != null) {
			fTreeViewer.refresh();
		}
	}

	@Override
	public void dispose() {
		fResult = null;
	}
}
