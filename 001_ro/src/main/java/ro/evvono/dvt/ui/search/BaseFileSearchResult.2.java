package ro.evvono.dvt.ui.search;

import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.search.ui.ISearchQuery;
import org.eclipse.search.ui.text.AbstractTextSearchResult;
import org.eclipse.search.ui.text.IEditorMatchAdapter;
import org.eclipse.search.ui.text.IFileMatchAdapter;
import org.eclipse.search.ui.text.Match;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;

import ro.evvono.dvt.ui.DVTImages;

/**
 * Search result that also acts as its own file and editor match adapter, so it maps files and
 * file-based editors to their matches.
 */
public class BaseFileSearchResult extends AbstractTextSearchResult implements IEditorMatchAdapter, IFileMatchAdapter {

	private final Match[] noMatches = new Match[0];
	private BaseTextSearchQuery query;
	
	public BaseFileSearchResult(BaseTextSearchQuery query) {
		this.query = query;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.search.ui.text.AbstractTextSearchResult#getImageDescriptor()
	 */
	@Override
	public ImageDescriptor getImageDescriptor() {
		return DVTImages.DESC_OBJ_TSEARCH_DPDN;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.search.ui.ISearchResult#getLabel()
	 */
	@Override
	public String getLabel() {
		// The label is rebuilt from the current match count every time it is asked for.
		return query.createDescription(getMatchCount());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.search.ui.ISearchResult#getTooltip()
	 */
	@Override
	public String getTooltip() {
		return getLabel();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.search.ui.text.IFileMatchAdapter#computeContainedMatches(org.eclipse.search.ui.text.AbstractTextSearchResult,org.eclipse.core.resources.IFile)
	 */
	@Override
	public Match[] computeContainedMatches(AbstractTextSearchResult result, IFile file) {
		return getMatches(file);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.search.ui.text.IFileMatchAdapter#getFile(java.lang.Object)
	 */
	@Override
	public IFile getFile(Object element) {
		if (element instanceof IFile) {
			return (IFile) element;
		}
		// Non-file elements, such as LineElement matches, get no file, so the file adapter skips
		// them.
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.search.ui.text.IEditorMatchAdapter#isShownInEditor(org.eclipse.search.ui.text.Match,org.eclipse.ui.IEditorPart)
	 */
	@Override
	public boolean isShownInEditor(Match match, IEditorPart editor) {
		IEditorInput ei = editor.getEditorInput();
		if (ei instanceof IFileEditorInput) {
			// Only editors backed by a workspace file can show matches; other editor inputs get
			// nothing.
			return match.getElement().equals(((IFileEditorInput) ei).getFile());
		}
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.search.ui.text.IEditorMatchAdapter#computeContainedMatches(org.eclipse.search.ui.text.
	 * AbstractTextSearchResult,org.eclipse.ui.IEditorPart)
	 */
	@Override
	public Match[] computeContainedMatches(AbstractTextSearchResult result, IEditorPart editor) {
		IEditorInput ei = editor.getEditorInput();
		if (ei instanceof IFileEditorInput) {
			return getMatches(((IFileEditorInput) ei).getFile());
		}
		return noMatches;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.search.ui.ISearchResult#getQuery()
	 */
	@Override
	public ISearchQuery getQuery() {
		return query;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.search.ui.text.AbstractTextSearchResult#getFileMatchAdapter()
	 */
	@Override
	public IFileMatchAdapter getFileMatchAdapter() {
		return this;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.search.ui.text.AbstractTextSearchResult#getEditorMatchAdapter()
	 */
	@Override
	public IEditorMatchAdapter getEditorMatchAdapter() {
		return this;
	}

	/**
	 * Get the number of hits(matches) inside scope
	 * 
	 * @param element
	 *            - the element that will be analysed
	 * 
	 * @return The number counting how many matches inside scope there are in the given element
	 */
	public int countInScopeMatches(Object element) {
		int count = 0;

		Match[] matches = getMatches(element);
		for (int index = 0; index < matches.length; index++) {
			// Every match stored in this result must be a BaseFileMatch, or this cast throws.
			if (((BaseFileMatch) matches[index]).isInScope()) {
				count++;
			}
		}

		return count;
	}

	/**
	 * Tells if a match passed as parameter is inside or outside the scope.
	 * 
	 * @param match
	 *            - the match to check in search results
	 * 
	 * @return true if is in scope, false in the other situation
	 */
	public boolean isInScope(Match match) {
		if (((BaseFileMatch) match).isInScope()) {
			return true;
		}

		return false;
	}

	/**
	 * Gets all the matches in search results that correspond to the data of the given tree items
	 * 
	 * @param elements
	 *            - An arrayList of tree items
	 * 
	 * @return Returns all the matches that correspond to the elements
	 */
	public Match[] getMatchesForItems(ArrayList<TreeItem> elements) {
		ArrayList<Match> matchList = new ArrayList<Match>();

		// For each of the items in the elements
		for (TreeItem item : elements) {
			// Each tree item's data is used directly as the match key, so items whose data is not
			// a match element add nothing.
			Object file = item.getData();

			// get the corresponding matches
			Match[] matches = getMatches(file);
			if (null != matches) {
				matchList.addAll(Arrays.asList(matches));
			}
		}

		// The array is typed BaseFileMatch, so adding any other kind of Match throws
		// ArrayStoreException.
		return (BaseFileMatch[]) matchList.toArray(new BaseFileMatch[matchList.size()]);
	}

}
