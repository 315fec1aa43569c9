package ro.evvono.edt.base.ui.search.constraints;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.search.ui.ISearchQuery;
import org.eclipse.search.ui.text.AbstractTextSearchResult;
import org.eclipse.search.ui.text.IEditorMatchAdapter;
import org.eclipse.search.ui.text.IFileMatchAdapter;
import org.eclipse.search.ui.text.Match;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;

import ro.evvono.dvt.ui.DVTImages;

/**
 * Custom search result class.
 */
public final class ConstraintsSearchResult extends AbstractTextSearchResult implements IEditorMatchAdapter, IFileMatchAdapter {

	/**
	 * One shared empty array, returned for editors that are not backed by a file.
	 */
	private final Match[] emptyMatches = new Match[0];
	private ISearchQuery query = null;

	/**
	 * Creates the result for the given query.
	 * 
	 * @param query
	 *            The query that started this search.
	 */
	public ConstraintsSearchResult(ISearchQuery query) {
		this.query = query;
	}

	/**
	 * Provide a label that describes this file search result.
	 */
	@Override
	public String getLabel() {
		// For example, "label (3 matches)".
		return query.getLabel() + " (" + getMatchCount() + " matches)"; //$NON-NLS-1$//$NON-NLS-2$
	}

	/**
	 * Provide a tooltip label for this file search result.
	 */
	@Override
	public String getTooltip() {
		return query.getLabel();
	}

	/**
	 * Provide the image descriptor for this file search result.
	 */
	@Override
	public ImageDescriptor getImageDescriptor() {
		return DVTImages.OUTLINE_CONSTRAINT;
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

	/**
	 * Answer whether the given Match is shown in the given editor.
	 */
	@Override
	public boolean isShownInEditor(Match match, IEditorPart editor) {
		// Only editors opened on a workspace file can show matches. The match element must equal
		// that file.
		IEditorInput input = editor.getEditorInput();
		if (input instanceof IFileEditorInput) {
			IFile file = ((IFileEditorInput) input).getFile();
			return match.getElement().equals(file);
		}
		return false;
	}

	@Override
	public Match[] computeContainedMatches(AbstractTextSearchResult result, IEditorPart editor) {
		IEditorInput input = editor.getEditorInput();
		if (input instanceof IFileEditorInput) {
			IFile file = ((IFileEditorInput) input).getFile();
			return getMatches(file);
		}
		return emptyMatches;
	}

	@Override
	public Match[] computeContainedMatches(AbstractTextSearchResult result, IFile file) {
		return getMatches(file);
	}

	@Override
	public IFile getFile(Object element) {
		// Only IFile elements map to a file. Any other element yields null.
		if (element instanceof IFile) {
			return (IFile) element;
		}
		return null;
	}
}
