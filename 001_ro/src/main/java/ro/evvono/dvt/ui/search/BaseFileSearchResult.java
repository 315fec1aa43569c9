/*
 * Search result that stores matches keyed by element and acts as its own file and editor match
 * adapter, so the search view finds the matches of a file or an open editor through getMatches.
 * Its label and tooltip are rebuilt on each call by the owning query's buildResultLabel from the
 * current match count. The counting and filtering helpers cast every match to BaseFileMatch and
 * read its visibility and scope flags, so only BaseFileMatch instances may be added.
 */
package ro.evvono.dvt.ui.search;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.search.ui.ISearchQuery;
import org.eclipse.search.ui.text.AbstractTextSearchResult;
import org.eclipse.search.ui.text.IEditorMatchAdapter;
import org.eclipse.search.ui.text.IFileMatchAdapter;
import org.eclipse.search.ui.text.Match;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;

import ro.evvono.dvt.ui.DVTImages;

public class BaseFileSearchResult extends AbstractTextSearchResult implements IEditorMatchAdapter, IFileMatchAdapter {

	private BaseTextSearchQuery query;
	/**
	 * Shared empty array returned for editors whose input is not file-based, so no new array is
	 * made per call.
	 */
	private final Match[] noMatches = new Match[0];

	public BaseFileSearchResult(BaseTextSearchQuery query) {
		this.query = query;
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return DVTImages.DESC_OBJ_TSEARCH_DPDN;
	}

	@Override
	public String getLabel() {
		// Recomputed on every call, so the label follows the count: one match picks the singular
		// form, three pick the plural one.
		return query.buildResultLabel(getMatchCount());
	}

	@Override
	public String getTooltip() {
		return getLabel();
	}

	@Override
	public IFile getFile(Object element) {
		// Only IFile elements map to a file; for any other element null is returned and the view
		// treats it as having no file matches.
		if (element instanceof IFile)
			return (IFile) element;

		// could not adapt to a file, return null
		return null;
	}

	@Override
	public Match[] computeContainedMatches(AbstractTextSearchResult result, IFile file) {
		return getMatches(file);
	}

	@Override
	public boolean isShownInEditor(Match match, IEditorPart editor) {
		if (!(editor.getEditorInput() instanceof IFileEditorInput)) {
			return false;
		}
		final IFileEditorInput input = (IFileEditorInput) editor.getEditorInput();
		// A match is shown in the editor only when its element equals the file behind the editor
		// input.
		return match.getElement().equals(input.getFile());

	}

	@Override
	public Match[] computeContainedMatches(AbstractTextSearchResult result, IEditorPart editor) {
		if (!(editor.getEditorInput() instanceof IFileEditorInput)) {
			return noMatches;
		}
		final IFileEditorInput input = (IFileEditorInput) editor.getEditorInput();
		return getMatches(input.getFile());

	}

	@Override
	public ISearchQuery getQuery() {
		return query;
	}

	@Override
	public IFileMatchAdapter getFileMatchAdapter() {
		return this;
	}

	@Override
	public IEditorMatchAdapter getEditorMatchAdapter() {
		return this;
	}

	public int countMatchesIn(Object element) {
		int res = 0;
		Match[] objs = getMatches(element);
		for (int i = 0; i < objs.length; i++) {
			// Counts only visible matches: an element with five matches, two of them hidden, gives
			// 3.
			if (((BaseFileMatch) objs[i]).isVisible())
				res++;
		}
		return res;
	}

	public boolean isMatchEnabled(Match elem) {
		if (((BaseFileMatch) elem).isVisible())
			return true;
		else
			return false;
	}

	public Match[] getMatchesForItems(ArrayList<TreeItem> items) {
		ArrayList<Match> list = new ArrayList<>();
		Iterator<TreeItem> it = items.iterator();
		while (it.hasNext()) {
			TreeItem item = it.next();
			// Matches are gathered per item data in item order, so two items holding the same data
			// contribute the same matches twice.
			Match[] matches = getMatches(item.getData());

			if (matches != null) {
				list.addAll(Arrays.asList(matches));
			}
		}
		// The array is typed BaseFileMatch[], so toArray throws ArrayStoreException if any
		// collected match is of another Match type.
		BaseFileMatch[] res = new BaseFileMatch[list.size()];
		res = list.toArray(res);
		return res;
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
			// Counts matches flagged as in scope: four matches with one outside scope give 3.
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
}
